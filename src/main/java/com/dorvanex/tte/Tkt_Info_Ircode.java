/*
 * SHOWS ONE BOOKED UNRESERVED TICKET BY READING A JSON STRING PASSED IN THE "result" INTENT EXTRA
 * AND COPYING ITS FIELDS INTO THE LAYOUT'S TEXT VIEWS, TURNING CLASS, TICKET TYPE AND TRAIN TYPE
 * CODES INTO READABLE LABELS. THE HEADER IS INFLATED FIRST, THEN THE DONE BUTTON IS WIRED TO CLOSE
 * THE SCREEN, THEN THE JSON IS PARSED. A PARSE ERROR OR MISSING KEY SHOWS A TOAST INSTEAD OF
 * CLOSING THE SCREEN.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Tkt_Info_Ircode extends Activity {
	TextView src, dstn;
	static int Errorcode;
	String strsrc, strdstn, strroute, strvia;
	static int WsSuccess = 0;
	static String FResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tkt__info__ircode);
		setHeader("IR UNRESERVED TICKETING");
		// THE CALLER MUST START THIS ACTIVITY WITH EXTRAS THAT HOLD THE TICKET JSON UNDER
		// "result".
		final Bundle extras = getIntent().getExtras();
		String tktresult = extras.getString("result");
		Button Done = (Button) findViewById(R.id.tkt_info_submit);
		/*******
		 * ON CLICK SUBMIT BUTTON FINISH THIS WINDOW BY CALLING FINISH() METHOD
		 *********/
		Done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		/********** RESPONSE STRING IN THE JSON FORMAT FOR TICKET DETAILS **********/
		JSONObject json;

		// EVERY getString BELOW THROWS JSONException IF ITS KEY IS ABSENT, SO THE KEYS ARE READ IN
		// LAYOUT ORDER AND THE FIRST MISSING ONE ENDS THE FILLING.
		try {
			json = new JSONObject(tktresult);

			/************* SET THE TICKET DETAILS BY THE GIVEN JSON KEYS *********/
			TextView Fare = (TextView) findViewById(R.id.ti_fare);
			Fare.setText("Fare: " + json.getString("cashReceived"));

			TextView utsno = (TextView) findViewById(R.id.ti_utsno);
			utsno.setText("Uts No: " + json.getString("utsNumber"));

			src = (TextView) findViewById(R.id.ti_Src_Stn);
			src.setText(json.getString("srcName"));

			TextView dstn = (TextView) findViewById(R.id.ti_Dstn_Stn);
			dstn.setText(json.getString("desName"));

			TextView via = (TextView) findViewById(R.id.ti_Via);
			// THE VIA ROW IS HIDDEN WHEN VIA IS BLANK.
			if(json.getString("via").trim().length()==0){
				via.setVisibility(View.INVISIBLE);
			} else {
				via.setText(json.getString("via"));
			}
			// WHEN VIA IS BLANK THE VIEW IS ONLY HIDDEN, NOT CLEARED, SO strvia THEN HOLDS
			// WHATEVER TEXT THE LAYOUT GAVE THE VIEW.
			strvia = via.getText().toString();

			TextView Child = (TextView) findViewById(R.id.ti_No_Of_Child);
			Child.setText("Child: " + json.getString("child"));
			TextView adult = (TextView) findViewById(R.id.ti_No_Of_Adult);
			adult.setText("Adult: " + json.getString("adult"));
			TextView tktclass = (TextView) findViewById(R.id.ti_class);
			// THE TWO CHECKS ARE INDEPENDENT IFS, NOT ELSE-IF; A CLASS CODE OTHER THAN "II" OR
			// "FC" LEAVES THE LAYOUT'S DEFAULT TEXT.
			if(json.getString("classCode").equals("II")){
				tktclass.setText("Second (II)" );
			} if(json.getString("classCode").equals("FC")){
				tktclass.setText("First Class (FC)");
			}
			TextView tktType = (TextView) findViewById(R.id.ti_tkttype);
			if(json.getString("tktType").equals("J")){
				tktType.setText("Journey Type: Journey");
			}

			else if(json.getString("tktType").equals("R")){
				tktType.setText("Journey Type: Return");
			}
			else{
				// ANY TICKET TYPE OTHER THAN "J" OR "R" IS SHOWN AS ITS RAW CODE.
				tktType.setText(json.getString("tktType"));
			}
			TextView trainType = (TextView) findViewById(R.id.ti_traintype);
			// "O" AND "S" MUST MATCH EXACTLY WHILE "U" IS COMPARED AFTER TRIMMING; ANY OTHER CODE
			// LEAVES THE LAYOUT'S DEFAULT TEXT.
			if(json.getString("trainType").equals("O")){
				trainType.setText("Ordinary (O)");
			}
			if(json.getString("trainType").equals("S")){
				trainType.setText("Superfast (S)");
			}
			if(json.getString("trainType").trim().equals("U")){
				trainType.setText("AC EMU (U)");
			}
			TextView Jco = (TextView) findViewById(R.id.ti_jco);
			Jco.setText("Date: " + json.getString("txnTime"));
			TextView bookid = (TextView) findViewById(R.id.ti_bookid);
			bookid.setText("Booking id: " + json.getString("bookingID"));

		} catch (JSONException e) {
			// A MISSING KEY STOPS FILLING HERE; VIEWS ALREADY SET KEEP THEIR VALUES, THE REST
			// KEEP LAYOUT DEFAULTS, AND A TOAST TELLS THE USER.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Some problem" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * INFLATES THE HEADER STUB AND SETS ITS TITLE. A VIEWSTUB REPLACES ITSELF WHEN INFLATED, SO
	 * THIS CAN RUN ONLY ONCE PER LAYOUT; A SECOND CALL WOULD NOT FIND R.id.vsHeader.
	 */
	public void setHeader(String text) {
		ViewStub viewStub = (ViewStub) findViewById(R.id.vsHeader);
		View view = viewStub.inflate();
		TextView txtTitle = (TextView) view.findViewById(R.id.txtHeading);
		txtTitle.setTextSize(15);
		txtTitle.setText(text);
	}

}
