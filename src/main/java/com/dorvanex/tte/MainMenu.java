/*
 * Wires each menu button to start its own screen, then shows the shared header; nothing is loaded
 * or checked here.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

/**
 * Opened after login: one button for each of the examiner's screens.
 */
public class MainMenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_menu);
		setHeader("IR UNRESERVED TICKETING");
		open(R.id.menu_by_utsno, ByUtsno.class);
		open(R.id.menu_by_booking_id, ByBookingId.class);
		open(R.id.menu_color_check, ColorCheck.class);
		open(R.id.menu_change_pass, ChangePass.class);
	}

	/**
	 * screen is final so the anonymous listener can capture it; each click starts a new instance
	 * of that Activity.
	 */
	private void open(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainMenu.this, screen));
			}
		});
	}

	public void setHeader(String title) {
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		// A ViewStub inflates only once, so setHeader must not be called twice on one screen.
		View inflated = stub.inflate();
		TextView txtTitle = (TextView) inflated.findViewById(R.id.txtHeading);
		txtTitle.setTextSize(15);
		txtTitle.setText(title);
	}
}
