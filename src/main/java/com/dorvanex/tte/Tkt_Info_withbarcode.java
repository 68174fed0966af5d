/*
 * SHOWS A BARCODE-STYLE TICKET BUILT FROM A JSON STRING IN THE "result" EXTRA, COLOURING THE
 * TICKET BACKGROUND AND FORMATTING EACH FIELD AS HTML OR BOLD SPANS. THE FIRST TIME A GIVEN UTS
 * NUMBER IS SHOWN, IT IS INSERTED INTO THE LOCAL HISTORY TABLE, AND THE DATE AND A RUNNING TICKET
 * COUNT ARE SAVED IN SHARED PREFERENCES. A GST BLOCK SHOWS ONLY THE NON-EMPTY TAX ENTRIES AND
 * MOVES ROWS UP WHEN ONLY ONE BREAKUP EXISTS. THE UTS NUMBER AND MOBILE NUMBER READ DURING PARSING
 * ARE KEPT IN FIELDS FOR THE CALL BUTTON AND THE RE-CHECK BUTTON, WHICH OPENS ByUtsno.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Tkt_Info_withbarcode extends Activity {
	TextView src, dstn;
	static int Errorcode;
	/**
	 * utsnumber AND mobileno ARE FILLED WHILE PARSING IN onCreate AND READ LATER BY THE BUTTON
	 * LISTENERS.
	 */
	String strsrc, strdstn, strroute, strvia, utsnumber, mobileno ;
	int routeflag=0;
	/**
	 * BUILT WITH THIS ACTIVITY AS ITS CONTEXT WHEN THE INSTANCE IS CREATED, BEFORE onCreate RUNS.
	 */
	AndDb db = new AndDb(this);
	static int WsSuccess = 0;
	static String FResult;
	String barcode_data, qrstring;
	TextView mGServiceCode;
	TextView mGIRCode;
	TextView mGHeadText;
	TextView mGCGST;
	TextView mGSUGST;
	TextView mGTGST;
	TextView mGPSNGSTIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tkt__info_barcode);
		/*********
		 * CHECK WHETHER THE ACTIVITY CALLED FOR BEING BOOKED ON SERVER OR ON IR
		 *********/
		if(getIntent().getStringExtra("from_server")!=null){
			setHeader("Server Ticket");
		} else {
			setHeader("IR UNRESERVED TICKETING");
		}
		// THE GST VIEWS ARE LOOKED UP ONCE HERE SO THE SHOW, HIDE AND ROW-SHIFT STEPS BELOW CAN
		// ALL WORK ON THE SAME REFERENCES.
		mGServiceCode = (TextView) findViewById(R.id.gst_service_code);
		mGIRCode = (TextView) findViewById(R.id.gst_ir_code);
		mGHeadText = (TextView) findViewById(R.id.gst_heading_text);
		mGCGST = (TextView) findViewById(R.id.gst_cgst);
		mGSUGST = (TextView) findViewById(R.id.gst_s_u_gst);
		mGTGST = (TextView) findViewById(R.id.gst_tgst);
		mGPSNGSTIN = (TextView) findViewById(R.id.gst_psngstin);

		try {
			final Bundle extras = getIntent().getExtras();
			String dData = extras.getString("result");
			LinearLayout ll = (LinearLayout) findViewById(R.id.ti_bc_ll);
			JSONObject json = null;

			// IF THE STRING IS NOT VALID JSON, THE SCREEN SHOWS THE ERROR, CLOSES AND RETURNS, SO
			// NONE OF THE BUTTONS BELOW ARE WIRED.
			try {
				json = new JSONObject(dData);

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// tktColor MUST BE A STRING Color.parseColor ACCEPTS, SUCH AS "#RRGGBB" OR A COLOR
			// NAME.
			ll.setBackgroundColor(Color.parseColor(json.getString("tktColor")));

			String text = "<font color='black'><b>Rs. </b></font> <b><font color='black'>" + json.getString("cashReceived") + "</font></b> /.";
			TextView Fare = (TextView) findViewById(R.id.ti_bc_fare);
			Fare.setText(Html.fromHtml(text));

			TextView utsno = (TextView) findViewById(R.id.ti_bc_utsno);
			// THE UTS TEXT IS BUILT HERE BUT SET ONLY AFTER THE HISTORY BLOCK, SO text MUST NOT BE
			// REUSED IN BETWEEN.
			text = "<font color='black'><b>UTS NO: </b></font><font color='black'>" + json.getString("utsno") + "</font>";
			utsnumber = json.getString("utsno");

			// FOR A NEW UTS NUMBER UPDATE HISTORY TABLE, STORED DATE AND TICKET COUNT
			if(db.getHistoryTableCountByUtsNo(utsnumber) == 0){
				db.insertHistoryTable(utsnumber);

				// STORE CURRENT DATE IN PREFERENCES
				SharedPreferences prefs_date_ticket = getSharedPreferences("prefs_date_ticket", MODE_PRIVATE);
				SharedPreferences.Editor datecheck = prefs_date_ticket.edit();
				// SAVES THE VALUE FROM db.getDateToSend(0) SO THE DATE OF THE LATEST NEW TICKET IS
				// KEPT UNDER "date_check".
				datecheck.putString("date_check", db.getDateToSend(0));
				datecheck.commit();

				// UPDATE TICKET COUNT
				SharedPreferences prefs_ticket_count = getSharedPreferences("prefs_ticket_count", MODE_PRIVATE);
				SharedPreferences.Editor ticketcount = prefs_ticket_count.edit();
				// THE COUNT STARTS AT 0 WHEN THE KEY IS ABSENT; E.G. A STORED 4 BECOMES 5 AFTER
				// THIS TICKET.
				int valuecount = prefs_ticket_count.getInt("ticket_count", 0);
				valuecount++;
				ticketcount.putInt("ticket_count", valuecount);
				ticketcount.commit();
			}
			utsno.setText(Html.fromHtml(text));

			src = (TextView) findViewById(R.id.ti_bc_Src_Stn);
			text = "<font color='black'>" + json.getString("source") + "</font>";
			src.setText(Html.fromHtml(text));

			TextView dstn = (TextView) findViewById(R.id.ti_bc_Dstn_Stn);
			dstn.setText(Html.fromHtml("<font color='black'>" + json.getString("destination") + "</font>"));

			// VIA IS READ TWICE: ONCE TO BUILD THE HTML AND ONCE FOR THE BLANK TEST; A HIDDEN VIEW
			// KEEPS ITS LAYOUT TEXT, WHICH THEN LANDS IN strvia.
			text = "<font color='black'>" + json.getString("via") + "</font>";
			TextView via = (TextView) findViewById(R.id.ti_bc_Via);
			// THE VIA ROW IS HIDDEN WHEN VIA IS BLANK.
			if(json.getString("via").trim().length()==0){
				via.setVisibility(View.INVISIBLE);
			} else {
				via.setText(Html.fromHtml(text));
			}
			strvia = via.getText().toString();

			TextView Child = (TextView) findViewById(R.id.ti_bc_No_Of_Child);
			Child.setText(Html.fromHtml("<font color='black'><b>CHILD: </b></font><font color='black'>" + json.getString("child") + "</font>"));
			text = "<font color='black'><b>ADULT: </b></font><font color='black'>" + json.getString("adult") + "</font>";
			TextView adult = (TextView) findViewById(R.id.ti_bc_No_Of_Adult);
			adult.setText(Html.fromHtml(text));

			TextView tktclass = (TextView) findViewById(R.id.ti_bc_class);
			// TWO INDEPENDENT IFS; ANY CLASS CODE OTHER THAN "II" OR "FC" LEAVES THE LAYOUT
			// DEFAULT.
			if(json.getString("classCode").equals("II")){
				tktclass.setText(Html.fromHtml("<font color='black'><b>CLASS: </b></font><font color='black'>Second (II)</font>"));
			} if(json.getString("classCode").equals("FC")){
				tktclass.setText(Html.fromHtml("<font color='black'><b>CLASS: </b></font><font color='black'>First Class (FC)</font>"));
			}

			TextView tktType = (TextView) findViewById(R.id.ti_bc_tkttype);
			if(json.getString("tktType").equals("J")){
				tktType.setText(Html.fromHtml("<font color='black'>Journey</font>"));
			}

			else if(json.getString("tktType").equals("R")){
				tktType.setText(Html.fromHtml("<font color='black'>Return</font>"));
			}
			else{
				// AN UNKNOWN TICKET TYPE IS SHOWN AS ITS RAW CODE, WITHOUT THE BLACK FONT MARKUP.
				tktType.setText(json.getString("tktType"));
			}

			TextView trainType = (TextView) findViewById(R.id.ti_bc_traintype);
			// ALL THREE TRAIN TYPE CODES ARE TRIMMED BEFORE COMPARING; ANY OTHER CODE LEAVES THE
			// LAYOUT DEFAULT.
			if(json.getString("trainType").trim().equals("O")){
				trainType.setText(Html.fromHtml("<font color='black'><b>TRAIN TYPE: </b></font><font color='black'>Ordinary (O)</font>"));
			}
			if(json.getString("trainType").trim().equals("S")){
				trainType.setText(Html.fromHtml("<font color='black'><b>TRAIN TYPE: </b></font><font color='black'>Superfast (S)</font>"));
			}
			if(json.getString("trainType").trim().equals("U")){
				trainType.setText(Html.fromHtml("<font color='black'><b>TRAIN TYPE: </b></font><font color='black'>AC EMU (U)</font>"));
			}

			TextView Jco = (TextView) findViewById(R.id.ti_bc_jco);
			Jco.setText(Html.fromHtml("<font color='black'><b>BOOKING TIME: </b></font><font color='black'>" + json.getString("txnTime") + "</font>"));

			TextView date = (TextView) findViewById(R.id.ti_bc_date);
			// THE DATE IS THE FIRST TEN CHARACTERS OF txnTime, SO txnTime MUST BE AT LEAST TEN
			// CHARACTERS LONG OR substring THROWS, AND THAT IS NOT A JSONException.
			date.setText(Html.fromHtml("<font color='black'>" + json.getString("txnTime").substring(0,10) + "</font>"));

			TextView mobno = (TextView) findViewById(R.id.ti_bc_mobno);
			text="<font color='black'>" + json.getString("mob") + "</font>";

			// KEPT FOR THE CALL AND RE-CHECK BUTTONS; IF PARSING STOPS BEFORE THIS LINE, mobileno
			// STAYS NULL.
			mobileno = json.getString("mob");
			mobno.setText(Html.fromHtml(text));

			TextView dis = (TextView) findViewById(R.id.ti_bc_dis);
			dis.setText(Html.fromHtml("<font color='black'><b>KM: </b></font><font color='black'>" + json.getString("distance") + "</font>"));

			TextView sec_code = (TextView) findViewById(R.id.ti_bc_sec_code);
			sec_code.setText(Html.fromHtml("<font color='blue'><b>" + json.getString("secretNo") + "</b></font>"));

			TextView jco_detail = (TextView) findViewById(R.id.ti_bc_jco_detail);
			jco_detail.setText(Html.fromHtml("<font color='black'>" + json.getString("jrnyCommString") + "</font>"));

			TextView jco_return_detail = (TextView) findViewById(R.id.ti_bc_jco_return_detail);
			jco_return_detail.setText(Html.fromHtml("<font color='black'>" + json.getString("returnJrnyValdty") + "</font>"));

			// GST DETAILS: THE PART AFTER ':' IS SHOWN IN BOLD, EMPTY ENTRIES ARE HIDDEN
			View gstLayout = findViewById(R.id.gst_layout_ircode);
			// THE GST BLOCK IS SHOWN FIRST AND HIDDEN AT THE END ONLY IF ALL ITS MAIN FIELDS ARE
			// BLANK.
			gstLayout.setVisibility(View.VISIBLE);
			String gstContent = json.getString("GstSac");
			if (!gstContent.trim().isEmpty()) {
				SpannableString spanString = new SpannableString(gstContent);
				// BOLD RUNS FROM JUST AFTER THE FIRST ':' TO THE END; E.G. "Code: 12" HAS ':' AT
				// INDEX 4, SO BOLD STARTS AT 5. WITH NO ':' indexOf GIVES -1, SO BOLD STARTS AT 0
				// AND THE WHOLE STRING IS BOLD.
				spanString.setSpan(new StyleSpan(Typeface.BOLD), gstContent.indexOf(":") + 1, spanString.length(), 0);
				mGServiceCode.setText(spanString);
			} else {
				mGServiceCode.setVisibility(View.GONE);
			}
			gstContent = json.getString("IRGstIN");
			if (!gstContent.trim().isEmpty()) {
				SpannableString spanString = new SpannableString(gstContent);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), gstContent.indexOf(":") + 1, spanString.length(), 0);
				mGIRCode.setText(spanString);
			} else {
				mGIRCode.setVisibility(View.GONE);
			}
			gstContent = json.getString("GstBreak1");
			if (!gstContent.trim().isEmpty()) {
				SpannableString spanString = new SpannableString(gstContent);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), gstContent.indexOf(":") + 1, spanString.length(), 0);
				mGCGST.setText(spanString);
			} else {
				mGCGST.setVisibility(View.GONE);
			}
			gstContent = json.getString("GstBreak2");
			if (!gstContent.trim().isEmpty()) {
				SpannableString spanString = new SpannableString(gstContent);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), gstContent.indexOf(":") + 1, spanString.length(), 0);
				mGSUGST.setText(spanString);
			} else {
				mGSUGST.setVisibility(View.GONE);
			}
			String totalGST = "Total ";
			// THE ':' IS SEARCHED IN "Total " PLUS serviceTax, SO THE BOLD START IS OFFSET BY THE
			// SIX CHARACTERS OF THE PREFIX.
			if (!json.getString("serviceTax").trim().isEmpty()) {
				totalGST = totalGST +json.getString("serviceTax");
				SpannableString spanString = new SpannableString(totalGST);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), totalGST.indexOf(":") + 1, spanString.length(), 0);
				mGTGST.setText(spanString);
			} else {
				mGTGST.setVisibility(View.GONE);
			}
			String psgnGstIn = json.getString("psgnGstIn");
			if (!psgnGstIn.trim().isEmpty()) {
				SpannableString spanString = new SpannableString(psgnGstIn);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), psgnGstIn.indexOf(":") + 1, spanString.length(), 0);
				mGPSNGSTIN.setText(spanString);
			} else {
				mGPSNGSTIN.setVisibility(View.GONE);
			}
			// ONLY ONE GST BREAKUP: SHIFT TOTAL AND PASSENGER GSTIN UP ONE ROW
			if((!json.getString("GstBreak1").trim().isEmpty()) && json.getString("GstBreak2").trim().isEmpty()) {
				if (!json.getString("serviceTax").trim().isEmpty()) {
					totalGST = "Total " + json.getString("serviceTax");
					SpannableString spanString = new SpannableString(totalGST);
					spanString.setSpan(new StyleSpan(Typeface.BOLD), totalGST.indexOf(":") + 1, spanString.length(), 0);
					mGSUGST.setVisibility(View.VISIBLE);
					mGSUGST.setText(spanString);
					psgnGstIn = json.getString("psgnGstIn");
					if (!psgnGstIn.trim().isEmpty()) {
						SpannableString spanString1 = new SpannableString(psgnGstIn);
						spanString1.setSpan(new StyleSpan(Typeface.BOLD), psgnGstIn.indexOf(":") + 1, spanString1.length(), 0);
						mGTGST.setText(spanString1);
						mGPSNGSTIN.setVisibility(View.GONE);
					} else {
						mGPSNGSTIN.setVisibility(View.GONE);
						mGTGST.setVisibility(View.GONE);
					}
				}
			}
			// psgnGstIn IS NOT PART OF THIS TEST, SO A PASSENGER GSTIN ALONE IS HIDDEN ALONG WITH
			// THE WHOLE BLOCK.
			if((json.getString("GstSac").trim().isEmpty())	&& (json.getString("IRGstIN").trim().isEmpty())
					&& (json.getString("GstBreak1").trim().isEmpty())	&& (json.getString("GstBreak2").trim().isEmpty())
					&& (json.getString("serviceTax").trim().isEmpty())) {

				gstLayout.setVisibility(View.GONE);
			}


		} catch (JSONException e1) {
			// A MISSING KEY ONLY SHOWS A DIALOG: THE SCREEN STAYS OPEN WITH THE FIELDS FILLED SO
			// FAR, AND THE BUTTONS BELOW ARE STILL WIRED.
			e1.printStackTrace();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Ticket Details");
			alertDialogBuilder.setMessage("Problem in Data");
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,int pos) {
							dialog.cancel();
						}
					});
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		}
		Button callchk = (Button) findViewById(R.id.ti_bc_call_chk);

		callchk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try{
					// ACTION_CALL DIALS THE STORED MOBILE NUMBER DIRECTLY. ANY EXCEPTION WHILE
					// STARTING IT, SUCH AS A MISSING CALL PERMISSION, ENDS IN THE ERROR DIALOG.
					String phoneno = "tel:" + mobileno;
					Intent sIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse(phoneno));
					startActivity(sIntent);

				} catch(Exception e){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							Tkt_Info_withbarcode.this);
					alertDialogBuilder.setTitle("Calling");
					alertDialogBuilder.setMessage("Error in Calling");
					alertDialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int pos) {
									dialog.cancel();
								}
							});
					AlertDialog alert = alertDialogBuilder
							.create();
					alert.show();
				}

			}
		});

		Button exit = (Button) findViewById(R.id.season_callcheck);
		// THE BUTTON WITH ID season_callcheck JUST CLOSES THIS SCREEN.
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		Button serchk = (Button) findViewById(R.id.ti_bc_chk);
		/*********
		 * CHECK WHETHER THE ACTIVITY CALLED FOR BEING BOOKED ON SERVER OR ON IR
		 *********/
		if(getIntent().getStringExtra("from_server")!=null){
			serchk.setVisibility(Button.GONE);
		} else {
			serchk.setVisibility(Button.VISIBLE);
		}
		serchk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try{

					// OPENS ByUtsno WITH THE UTS AND MOBILE NUMBERS READ DURING PARSING, THEN
					// CLOSES THIS SCREEN SO BACK DOES NOT RETURN HERE.
					Intent i = new Intent(Tkt_Info_withbarcode.this, ByUtsno.class);
					i.putExtra("utsnumber", utsnumber);
					i.putExtra("MobileNo", mobileno);
					startActivity(i);
					finish();

				} catch(Exception e){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							Tkt_Info_withbarcode.this);
					alertDialogBuilder.setTitle("Calling");
					alertDialogBuilder.setMessage("Error in Calling");
					alertDialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int pos) {
									dialog.cancel();
								}
							});
					AlertDialog alert = alertDialogBuilder
							.create();
					alert.show();
				}

			}
		});
	}

	/**
	 * THE HEADER STUB CAN BE INFLATED ONLY ONCE, BECAUSE IT REPLACES ITSELF IN THE LAYOUT, SO THIS
	 * MUST BE CALLED ONCE PER onCreate.
	 */
	public void setHeader(String text){
		ViewStub viewStub = (ViewStub) findViewById(R.id.vsHeader);
		View view = viewStub.inflate();
		TextView txtTitle = (TextView) view.findViewById(R.id.txtHeading);
		txtTitle.setTextSize(15);
		txtTitle.setText(text);
	}

	/**************** CHECK CONNECTED TO NETWORK OR NOT ****************/
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) this
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

}
