/*
 * Shows a season ticket passed as JSON text in the "result" intent extra, filling labelled views
 * from its keys and colouring parts of the layout from its colour fields. onCreate sets up the
 * header, footer and buttons, then parses the JSON and fills the views in order. The first time a
 * given utsno is shown, it is written to the history table and two shared-preference entries are
 * updated. The check button hands utsnumber and mobileno, both read from the JSON, to ByUtsno, and
 * the call button dials mobileno, so both depend on parsing having reached those keys.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class STInfo_QRcode extends Activity {

	static int WsSuccess = 0;
	TextView src, dstn,mGServiceCode,mGIRCode,mGHeadText,mGCGST
	,mGSUGST,mGTGST,mGPSNGSTIN;
	static String FResult;
	static int Errorcode;
	/**
	 * mobileno and utsnumber are assigned during JSON parsing in onCreate and read later by the
	 * button listeners; they stay null if parsing stops before their keys.
	 */
	String mobileno, strsrc, strdstn, strroute, strvia,qrstring,utsnumber;
	/**
	 * Built during field initialisation, before onCreate runs, with this activity as its argument.
	 */
	AndDb db = new AndDb(this);	
	String barcode_data;
	int routeflag = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_st_info_qrcode);

		// Only the presence of the "from_server" extra matters, not its value; the header stub is
		// inflated by exactly one of setHeader or setticker1, because a ViewStub can be inflated
		// only once.
		if(getIntent().getStringExtra("from_server") != null)

			setHeader("Server Ticket");


		else

			setticker1(this);

		setFooter("Northwind Data Office");
		
		Button serchk = (Button) findViewById(R.id.season_checkserver);

		// Uses the same "from_server" test as the header choice, so a ticket flagged as coming
		// from the server offers no server check.
		if(getIntent().getStringExtra("from_server") != null)
			serchk.setVisibility(View.GONE);
		else
			serchk.setVisibility(View.VISIBLE);

		// Opens ByUtsno with the ticket number and mobile number taken from the JSON, then
		// finishes this screen so Back does not return to it.
		serchk.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {

				try
				{   		    				  
					Intent inte = new Intent(STInfo_QRcode.this,ByUtsno.class);
					inte.putExtra("utsnumber", utsnumber);
					inte.putExtra("MobileNo", mobileno);
					startActivity(inte);
					finish();
				}
				catch(Exception e)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(STInfo_QRcode.this);
					// Setting Dialog Title
					builder.setTitle("Error");
					// Setting Dialog Message
					builder.setMessage("Error..");
					// Setting Positive "OK" Button
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					// Showing Alert Message
					builder.create().show();
				}

			}
		});
		// These views are looked up before parsing because the tax section below either fills them
		// or hides them.
		mGServiceCode=(TextView)findViewById(R.id.gst_service_code);
		mGIRCode=(TextView)findViewById(R.id.gst_ir_code);
		mGHeadText=(TextView)findViewById(R.id.gst_heading_text);
		mGCGST=(TextView)findViewById(R.id.gst_cgst);
		mGSUGST=(TextView)findViewById(R.id.gst_s_u_gst);
		mGTGST=(TextView)findViewById(R.id.gst_tgst);
		mGPSNGSTIN=(TextView)findViewById(R.id.gst_psngstin);

		
		
		
		Button exit = (Button) findViewById(R.id.season_exit);  
		exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final Bundle extras = getIntent().getExtras();
		String dData = extras.getString("result");

		try {
			JSONObject json = null;
			// Catches any exception from building the JSONObject, not only JSONException; it shows
			// the message and finishes, and the return skips the rest of onCreate, including the
			// call button setup.
			try {
				json = new JSONObject(dData);
			} catch (Exception err) {

				Toast.makeText(getApplicationContext(), err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			LinearLayout ll = (LinearLayout)findViewById(R.id.ti_bc_ll_01);
			// tktColor must be in a form Color.parseColor accepts, such as "#RRGGBB"; the same
			// holds for stTypeColor further down.
			ll.setBackgroundColor(Color.parseColor(json.getString("tktColor")));

			TextView fare = (TextView) findViewById(R.id.ti_bc_fareData);
			fare.setText(json.getString("cashReceived")+"/-");

			TextView utsno = (TextView) findViewById(R.id.ti_bc_utsnoData);
			utsno.setText(json.getString("utsno"));

			utsnumber=json.getString("utsno");


			// Records each ticket number only once: with a stored count of 3, a new utsno sets it
			// to 4, and reopening the same utsno leaves it at 4 and leaves date_check unchanged.
			if(db.getHistoryTableCountByUtsNo(utsnumber)==0)
			{	
				db.insertHistoryTable(utsnumber);	
				SharedPreferences Datecheck = getSharedPreferences("prefs_date_ticket", MODE_PRIVATE);
				SharedPreferences.Editor editorDateCheck = Datecheck.edit();
				editorDateCheck.putString("date_check",db.getDateToSend(0));
				editorDateCheck.commit();

				SharedPreferences Ticketcount = getSharedPreferences("prefs_ticket_count", MODE_PRIVATE);
				SharedPreferences.Editor editorTicketCount = Ticketcount.edit();
				// Defaults to 0 when the key is absent, so the first recorded ticket stores 1;
				// commit writes the value synchronously.
				int ticketCount = Ticketcount.getInt("ticket_count", 0);
				ticketCount++;
				editorTicketCount.putInt("ticket_count",ticketCount);
				editorTicketCount.commit();
			}

			///////////////////////////////////////////////     Mobile                    /////////////////////////////////////////////////////////////

			TextView mobno = (TextView) findViewById(R.id.ti_bc_mobno);
			mobileno= json.getString("mob");
			mobno.setText(mobileno);


			///////// ///////////////////////////////////////  Date                          /////////////////////////////////////////////////////

			TextView date = (TextView) findViewById(R.id.ti_bc_date);
			// Shows only the first ten characters of txnTime as the date, so txnTime must be at
			// least ten characters long; the full value is shown as the booking time further down.
			date.setText(json.getString("txnTime").substring(0,10));

			//////////////////////////////////////// Name            ///////////////////////////////////////////////////////

			TextView name = (TextView) findViewById(R.id.ti_name);
			// Any sex value other than "M" after trimming, including an empty one, gets the "Ms."
			// prefix.
			if (json.getString("sex").trim().equals("M"))
			{
				name.setText("Mr. "+json.getString("name"));
			}
			else
			{
				name.setText("Ms. "+json.getString("name"));
			}

			//////////////////////////////////////// ID number         ///////////////////////////////////////////////////////

			TextView idno = (TextView) findViewById(R.id.ti_idnoData);
			idno.setText(json.getString("icardNo"));

			//////////////////////////////////////// Age                 ///////////////////////////////////////////////////////

			TextView age = (TextView) findViewById(R.id.ti_ageData);
			age.setText(json.getString("age"));

			//////////////////////////////////////------Distance------////////////////////////////////////////

			TextView stklevel = (TextView) findViewById(R.id.ti_bc_distanceData);
			stklevel.setText(json.getString("distance")+" km");

			//////////////////////////////////////------Valid from////////////////////////////////////////

			TextView validfrom = (TextView) findViewById(R.id.ti_valifFrom);
			validfrom.setText(json.getString("validFrom"));

			//////////////////////////////////////------Valid Upto------////////////////////////////////////

			TextView validupto = (TextView) findViewById(R.id.ti_valiupto);
			validupto.setText(json.getString("validUpto"));

			//////////////////////////////////////------Secret Code ------////////////////////////////////////

			TextView secretcode = (TextView) findViewById(R.id.ti_bc_sec_code);
			secretcode.setText(json.getString("secretNo"));

			//////////////////////////////////////------Source------////////////////////////////////////////

			src = (TextView) findViewById(R.id.ti_bc_Src_Stn);
			src.setText(json.getString("source"));
			TextView dstn = (TextView) findViewById(R.id.ti_bc_Dstn_Stn);
			dstn.setText(json.getString("destination"));
			//////////////////////////////////////-------Via---------/////////////////////////////

			TextView via = (TextView) findViewById(R.id.ti_bc_Via);
			via.setText(json.getString("via"));

			//////////////////////////////////////-------Class data-------////////////////////////////////////////////////

			TextView clas = (TextView) findViewById(R.id.ti_classData);
			// Two separate ifs with no else: a classCode other than "II" or "FC" leaves the view
			// with whatever text the layout gave it.
			if (json.getString("classCode").trim().equals("II"))
				clas.setText("SECOND");
			if (json.getString("classCode").trim().equals("FC"))
				clas.setText("FIRST");

			//////////////////////////////////////-------Train Type-------////////////////////////////////////////////////

			TextView traintype = (TextView) findViewById(R.id.ti_trainTypeData);
			// Known trainType codes map to full names, compared after trimming; any other code is
			// shown exactly as received.
			if (json.getString("trainType").trim().equals("O"))
				traintype.setText("ORDINARY");
			else if (json.getString("trainType").trim().equals("S"))
				traintype.setText("SUPERFAST");
			else if (json.getString("trainType").trim().equals("M/E"))
				traintype.setText("EXPRESS");
			else if (json.getString("trainType").trim().equals("U"))
				traintype.setText("AC EMU");
			else
				traintype.setText(json.getString("trainType"));

			//////////////////////////////////////----Booking Time------////////////////////////////////////
			TextView bookTime = (TextView) findViewById(R.id.ti_bookingTimeData);
			bookTime.setText(json.getString("txnTime"));

			//////////////////////////////////////----Duration------////////////////////////////////////

			TextView duration = (TextView) findViewById(R.id.ti_bc_duration);

			// Each of the six known tktType codes sets the same label on both duration views and
			// paints the top label and the three route icons with stTypeColor. An unknown code
			// shows the raw code in one view and changes no colours.
			if (json.getString("tktType").trim().equals("M")) {
				duration.setText("MONTHLY");
				((TextView) findViewById(R.id.ti_bc_duration_top)).setText("MONTHLY");
				findViewById(R.id.ti_bc_duration_top).setBackgroundColor(Color.parseColor(json.getString("stTypeColor")));
				// getBackground().getCurrent() is cast to GradientDrawable, so the source,
				// destination and via icon backgrounds must resolve to shape drawables. setColor
				// then recolours that drawable in place.
				GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.source_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.destination_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.via_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));
			}			
			else if (json.getString("tktType").trim().equals("Q")) { 
				duration.setText("QUATERLY");
				((TextView) findViewById(R.id.ti_bc_duration_top)).setText("QUATERLY");
				findViewById(R.id.ti_bc_duration_top).setBackgroundColor(Color.parseColor(json.getString("stTypeColor")));
				GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.source_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.destination_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.via_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));
			}
			else if (json.getString("tktType").trim().equals("H")) 
			{
				duration.setText("HALF YEARLY");
				((TextView) findViewById(R.id.ti_bc_duration_top)).setText("HALF YEARLY");
				findViewById(R.id.ti_bc_duration_top).setBackgroundColor(Color.parseColor(json.getString("stTypeColor")));
				GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.source_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.destination_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.via_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));
			}
			else if (json.getString("tktType").trim().equals("Y")) { 
				duration.setText("YEARLY");
				((TextView) findViewById(R.id.ti_bc_duration_top)).setText("YEARLY");
				findViewById(R.id.ti_bc_duration_top).setBackgroundColor(Color.parseColor(json.getString("stTypeColor")));
				GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.source_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.destination_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.via_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));
			}
			else if (json.getString("tktType").trim().equals("W")) { 
				duration.setText("WEEKLY");
				((TextView) findViewById(R.id.ti_bc_duration_top)).setText("WEEKLY");
				findViewById(R.id.ti_bc_duration_top).setBackgroundColor(Color.parseColor(json.getString("stTypeColor")));
				GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.source_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.destination_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.via_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));
			}
			else if (json.getString("tktType").trim().equals("F")) { 
				duration.setText("FORTNIGHT");
				((TextView) findViewById(R.id.ti_bc_duration_top)).setText("FORTNIGHT");
				findViewById(R.id.ti_bc_duration_top).setBackgroundColor(Color.parseColor(json.getString("stTypeColor")));
				GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.source_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.destination_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));

				bgShape = (GradientDrawable) findViewById(R.id.via_icon).getBackground().getCurrent();
				bgShape.setColor(Color.parseColor(json.getString("stTypeColor")));
			}
			else
				duration.setText(json.getString("tktType"));

			// GST details; the part after ':' is shown in bold
			findViewById(R.id.gst_layout_ircode).setVisibility(View.VISIBLE);

 
			SpannableString spanString;
			// Each tax string is bolded from just after its first ':' to the end, so "Code: 12"
			// shows " 12" in bold. With no ':' present, indexOf gives -1 and the span starts at 0,
			// bolding the whole string. An empty or whitespace-only value hides its view instead.
			String infoString=json.getString("GstSac");
			if(!infoString.trim().isEmpty()){
				spanString = new SpannableString(infoString);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, spanString.length(), 0);
				mGServiceCode.setText(spanString);
			}
			else{
				mGServiceCode.setVisibility(View.GONE);
			}
			

			infoString=json.getString("IRGstIN");
			if(!infoString.trim().isEmpty()){
				spanString = new SpannableString(infoString);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, spanString.length(), 0);
				mGIRCode.setText(spanString);
			}
			else{  
				mGIRCode.setVisibility(View.GONE);
			}

			
			infoString=json.getString("GstBreak1");
			if(!infoString.trim().isEmpty()){
				spanString = new SpannableString(infoString);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, spanString.length(), 0);
				mGCGST.setText(spanString);
			}
			else{
				mGCGST.setVisibility(View.GONE);
			}
			
				
			infoString=json.getString("GstBreak2");

			if(!infoString.trim().isEmpty()){
				spanString = new SpannableString(infoString);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, spanString.length(), 0);
				mGSUGST.setText(spanString);
			}
			else{
				mGSUGST.setVisibility(View.GONE);
			}
			

			// The "Total " prefix is added before the ':' search, so "Tax: 5.00" becomes "Total
			// Tax: 5.00" with " 5.00" in bold.
			if(!json.getString("serviceTax").trim().isEmpty()){
			infoString="Total "+json.getString("serviceTax");
			spanString = new SpannableString(infoString); 
			spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, spanString.length(), 0);
			mGTGST.setText(spanString);
			}
			else{
				mGTGST.setVisibility(View.GONE);
			}
			infoString=json.getString("psgnGstIn");
			if(!infoString.trim().isEmpty()){
				spanString = new SpannableString(infoString);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, spanString.length(), 0);
				mGPSNGSTIN.setText(spanString);	
			}			
			else{
				mGPSNGSTIN.setVisibility(View.GONE);  
			}
			
			// Only one GST break-up: move the total and passenger GSTIN up one row
			if(!json.getString("GstBreak1").trim().isEmpty() && 
					json.getString("GstBreak2").trim().isEmpty() &&
					!json.getString("serviceTax").trim().isEmpty())
				{
				
				// This branch applies when GstBreak1 and serviceTax are set but GstBreak2 is
				// empty. The total moves into the mGSUGST row, which was hidden above, and
				// psgnGstIn moves into the mGTGST row. mGPSNGSTIN is hidden in both sub-branches,
				// so the passenger value is never shown twice.
				infoString="Total "+json.getString("serviceTax");
				spanString = new SpannableString(infoString);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, spanString.length(), 0);				
				mGSUGST.setVisibility(View.VISIBLE);
				mGSUGST.setText(spanString);
				
					 infoString= json.getString("psgnGstIn");	
		 			if(!infoString.trim().isEmpty()){
		 				spanString = new SpannableString(infoString);
		 				spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, spanString.length(), 0);
		 				mGTGST.setText(spanString);	
		 				mGPSNGSTIN.setVisibility(View.GONE);
		 			}
		 			else{
		 				// With no passenger value, the mGTGST row would otherwise keep the total
		 				// already placed in it above, so it is hidden too.
		 				mGPSNGSTIN.setVisibility(View.GONE);
		 				mGTGST.setVisibility(View.GONE);
		 			}
			}
			
			
			// The whole tax block is hidden only when all five of these fields are blank.
			// psgnGstIn is not part of the test, so a passenger value on its own keeps the block
			// visible.
			if(json.getString("GstSac").trim().isEmpty() && 
					json.getString("IRGstIN").trim().isEmpty() &&
					json.getString("GstBreak1").trim().isEmpty() &&
					json.getString("GstBreak2").trim().isEmpty() &&
					json.getString("serviceTax").trim().isEmpty()				
					){
				findViewById(R.id.gst_layout_ircode).setVisibility(View.GONE);
			}
			
			
		} catch (JSONException e) {
			// Any key missing from the JSON lands here: views filled before that key keep their
			// values, later views keep their layout text, and onCreate carries on to set up the
			// call button.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Some problem"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		
		Button callchk = (Button) findViewById(R.id.season_callcheck);
		callchk.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {

				try
				{   
					// mobileno comes from the "mob" key; if parsing stopped before that key, the
					// URI becomes "tel:null". ACTION_CALL needs the CALL_PHONE permission, and a
					// refusal is caught below and shown as a dialog.
					String phoneno="tel:"+mobileno;					 
					Intent sIntent = new Intent(Intent.ACTION_CALL ,Uri.parse(phoneno));
					startActivity(sIntent);
				}
				catch(Exception e)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(STInfo_QRcode.this);
					// Setting Dialog Title
					builder.setTitle("Calling");
					// Setting Dialog Message
					builder.setMessage("Error in Calling");
					// Setting Positive "OK" Button
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					// Showing Alert Message
					builder.create().show();
				}
			}

		});  

	}

	/**
	 * Inflates the header stub and sets a fixed title; it cannot be combined with setticker1 or
	 * setticker, which inflate the same stub. setSelected(true) lets a TextView set to marquee
	 * ellipsizing scroll.
	 */
	public void setHeader(String title) {
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		TextView txtTitle = (TextView) stub.inflate().findViewById(
				R.id.txtHeading);
		txtTitle.setText(title);
		txtTitle.setSelected(true);
	}

	/**
	 * Same pattern as setHeader, applied to the footer stub; onCreate calls it once.
	 */
	public void setFooter(String title) {
		ViewStub stub = (ViewStub) findViewById(R.id.vsFooter);
		TextView txtTitle = (TextView) stub.inflate().findViewById(
				R.id.txtFooter);
		txtTitle.setText(title);
		txtTitle.setSelected(true);
	}

	/**
	 * Returns true only when there is an active network and it reports itself connected;
	 * getActiveNetworkInfo returns null when there is no default network.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Scrolls the header title from the right screen edge far enough left for the whole text to
	 * leave the screen. It inflates the header stub, so it is an alternative to setHeader, never
	 * an addition to it.
	 */
	public void setticker1( Context context) {  
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		View inflatedView = stub.inflate();
		Animation mAnimation;

		TextView txtTitle = (TextView) inflatedView.findViewById(R.id.txtHeading);
		ImageView makerLogo=(ImageView)inflatedView.findViewById(R.id.imageView1);
		ImageView operatorLogo = (ImageView) inflatedView.findViewById(R.id.imageView2);
		txtTitle.setText("Northwind Unreserved Ticketing");
		operatorLogo.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.EXACTLY));

		makerLogo.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.EXACTLY));

		// Display width in pixels; it is the animation's start offset, putting the title just
		// beyond the right edge.
		float w = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		// Measures the title with no size limit, so x is the full width of the text even when that
		// is wider than the screen.
		txtTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		float x = txtTitle.getMeasuredWidth();

		// For a screen width w of 1080 and a text width x of 600, d is -480, so the end becomes
		// -1080. With x = 1500, d is 420 and the end becomes -1080 - 420 = -1500, so the title
		// moves its full width past the left edge.
		float d=x - w;

		if(d < 0)
		{
			d=-w;
		}
		else
		{
			d=-w - d;
		}

		mAnimation = new TranslateAnimation(w, d, 0.0f, 0.0f);

		// Each pass lasts 8 seconds and repeats without end.
		mAnimation.setDuration(8000);
		mAnimation.setRepeatMode(Animation.INFINITE);
		mAnimation.setRepeatCount(Animation.INFINITE);
		txtTitle.setAnimation(mAnimation);
		
	}

	/**
	 * Slides the title and both logos together from the screen's right edge to their laid-out
	 * positions, restarting every 8 seconds. All three views share one Animation object, so they
	 * move in step. Like setticker1, it inflates the header stub and so excludes the other header
	 * methods.
	 */
	public void setticker(Context context) {  
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		View inflatedView = stub.inflate();
		Animation mAnimation;

		TextView txtTitle = (TextView) inflatedView.findViewById(R.id.txtHeading);
		ImageView makerLogo = (ImageView) inflatedView.findViewById(R.id.imageView1);
		ImageView operatorLogo = (ImageView) inflatedView.findViewById(R.id.imageView2);
		operatorLogo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		makerLogo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		float width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();

		mAnimation = new TranslateAnimation(width, 0.0f, 0.0f, 0.0f);

		mAnimation.setDuration(8000);
		mAnimation.setRepeatMode(Animation.RESTART);
		mAnimation.setRepeatCount(Animation.INFINITE);
		operatorLogo.setAnimation(mAnimation);
		makerLogo.setAnimation(mAnimation);
		txtTitle.setAnimation(mAnimation);
	}
}
