package com.dorvanex.tte;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The server's record of a paper ticket, laid out as the barcode is ("decval"), with the stock
 * number its caller checked ("stock"). There is nothing left to check on the server.
 */
public class Tkt_info_PaperTicket_chk_from_server extends Tkt_info_PaperTicket {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.ti_paper_bc_header)).setText("From Server");
		((TextView) findViewById(R.id.ti_paper_bc_stock)).setText("STOCK NO: " + getIntent().getStringExtra("stock"));
		findViewById(R.id.ti_paper_bc_chk).setVisibility(View.GONE);
	}
}
