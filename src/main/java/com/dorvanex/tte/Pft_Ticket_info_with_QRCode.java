/*
 * Shows one ticket passed in as a JSON string under the "result" extra. onCreate parses it and
 * fills text views with fare, ticket number, source, type, booking time, passenger count, phone,
 * secret number and a tax block. A ticket number not yet in the local history table is recorded
 * there once, and a ticket count in shared preferences goes up by one. The header is a fixed
 * "Server Ticket" title when the "from_server" extra is present, otherwise a scrolling title; the
 * footer is always inflated. Three buttons call the ticket's phone number, close the screen, or
 * open ByUtsno with the number and phone; the last is hidden for server tickets.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Pft_Ticket_info_with_QRCode extends Activity{
	static String FResult;
	static int Errorcode;
	static int WsSuccess = 0;
	TextView src, dstn, mGServiceCode,mGIRCode,mGHeadText,mGCGST,mGSUGST,mGTGST,mGPSNGSTIN;
	/**
	 * mobileno and utsnumber are set from the JSON in onCreate and read later by the button
	 * listeners; if parsing stops before they are set, they stay null.
	 */
	String mobileno,strroute,strvia,strsrc,strdstn,utsnumber,qrstring;
		
	String barcode_data;
	int routeflag=0;
	 /**
	  * Built while the instance is constructed, before onCreate runs, with the activity itself as
	  * context.
	  */
	 AndDb db=new AndDb(this);
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		     // Must come before setContentView; requesting a window feature after content is set
		     // throws.
		     requestWindowFeature(Window.FEATURE_NO_TITLE);
		     setContentView(R.layout.activity_pft__ticket_info_with__qrcode);
		     
		     mGServiceCode= (TextView) findViewById(R.id.gst_service_code);
			 mGIRCode= (TextView) findViewById(R.id.gst_ir_code);
			 mGHeadText= (TextView) findViewById(R.id.gst_heading_text);
			 mGCGST= (TextView) findViewById(R.id.gst_cgst);
			 mGSUGST= (TextView) findViewById(R.id.gst_s_u_gst);
			 mGTGST= (TextView) findViewById(R.id.gst_tgst);
			 mGPSNGSTIN= (TextView) findViewById(R.id.gst_psngstin);
			
			 // Only the presence of this extra matters, not its value; the same test later hides
			 // the server-check button.
			 if(getIntent().getStringExtra("from_server")!=null){
				 setHeader("Server Ticket");
			 }
			 else{
			     setticker1(this);
			 }
		    setFooter("Sample Transit Office (STO)");
		    
		    String dData;
			try {
				// From here on, any key missing from the JSON throws JSONException, which skips
				// every later view update; views filled before that point keep their values.
				dData = getIntent().getExtras().getString("result");
				JSONObject json = new JSONObject(dData);
				
				LinearLayout ll=(LinearLayout) findViewById(R.id.ti_bc_ll_platform);
				// tktColor must be a string that Color.parseColor accepts, such as a "#RRGGBB" hex
				// value.
				ll.setBackgroundColor(Color.parseColor(json.getString("tktColor"))); 
				
				String text = "<font color='black'><b>Rs. </b></font><font color='black'>" + json.getString("cashReceived") + "</font> /.";
				TextView fare=(TextView) findViewById(R.id.ti_bc_fare);
				fare.setText(Html.fromHtml(text));
				
				
				TextView utsno = (TextView) findViewById(R.id.ti_bc_utsno);
				text = "<font color='black'><b>UTS NO: </b></font><font color='black'>" + json.getString("utsno") + "</font>";
				utsnumber=json.getString("utsno");
				// Record the UTS number once and update the ticket statistics
				if(db.getHistoryTableCountByUtsNo(utsnumber)==0)
				{
					db.insertHistoryTable(utsnumber);
					
					SharedPreferences prefs_date_ticket = getSharedPreferences("prefs_date_ticket", Context.MODE_PRIVATE);
					Editor editor_date_check = prefs_date_ticket.edit();
					editor_date_check.putString("date_check", db.getDateToSend(0));
					editor_date_check.commit();
					
					final SharedPreferences prefs_ticket_count = getSharedPreferences("prefs_ticket_count", Context.MODE_PRIVATE);
					// Defaults to 0 when the key is absent, so the first ticket stores 1; a stored
					// 4 becomes 5.
					int ticket_count = prefs_ticket_count.getInt("ticket_count", 0);
					Editor edit_ticket_count = prefs_ticket_count.edit();
					edit_ticket_count.putInt("ticket_count", ++ticket_count);
					edit_ticket_count.commit();
				}					
				utsno.setText(Html.fromHtml(text));
			
				
				src = (TextView) findViewById(R.id.ti_bc_Src_Stn);
				src.setText(json.getString("source"));
				
				TextView tktType=(TextView) findViewById(R.id.ti_bc_tkttype);
				// trim() lets " P" match as well; any other type is shown as its raw text, without
				// markup.
				if(json.getString("tktType").trim().equals("P"))
				{
					tktType.setText(Html.fromHtml("<font color='black'><b>PLATFORM</b></font>"));
				}
				else
				{
					tktType.setText(json.getString("tktType"));
				}
				
				TextView jco=(TextView) findViewById(R.id.ti_bc_jco);
				jco.setText(Html.fromHtml("<font color='black'><b>BOOKING TIME: </b></font><font color='black'>" + json.getString("txnTime") + "</font>"));
				
				text = "<font color='black'><b>No. of person(s): </b></font><font color='black'>" + json.getString("adult") + "</font>";
				TextView No_of_Adult = (TextView) findViewById(R.id.ti_bc_No_Of_Adult);
				No_of_Adult.setText(Html.fromHtml(text));
				
				TextView mobno=(TextView) findViewById(R.id.ti_bc_mobno);
				mobileno=json.getString("mob");
				mobno.setText(mobileno);
				
				TextView secno=(TextView) findViewById(R.id.ti_bc_sec_code);
				secno.setText(json.getString("secretNo"));
				
				TextView date=(TextView) findViewById(R.id.ti_bc_date);
				// Takes the first ten characters of txnTime as the date, so txnTime must be at
				// least ten characters long.
				date.setText(json.getString("txnTime").substring(0, 10));
				
				// The tax block is shown first and hidden at the end only when all five tax fields
				// checked there are blank.
				findViewById(R.id.gst_layout_ircode).setVisibility(View.VISIBLE);
				  
				 String infoString = json.getString("GstSac");
					if(!infoString.trim().isEmpty())
					{
						SpannableString spanString = new SpannableString(infoString);
						 // Bolds from just after the first colon to the end: "Code: 123" bolds "
						 // 123". With no colon, indexOf gives -1, the start becomes 0 and the
						 // whole line is bold.
						 spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, 
								 spanString.length(), 0);
						 mGServiceCode.setText(spanString);
					}
					else
					{
						 mGServiceCode.setVisibility(View.GONE);
					}
					infoString = json.getString("IRGstIN");
					if(!infoString.trim().isEmpty())
					{
						SpannableString spanString = new SpannableString(infoString);
						 spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, 
								 spanString.length(), 0);
						 mGIRCode.setText(spanString);
					}
					else
					{
						 mGIRCode.setVisibility(View.GONE);
					}
					infoString = json.getString("GstBreak1");
					if(!infoString.trim().isEmpty())
					{
						SpannableString spanString = new SpannableString(infoString);
						 spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, 
								 spanString.length(), 0);
						 mGCGST.setText(spanString);
					}
					else
					{
						 mGCGST.setVisibility(View.GONE);
					}
					infoString = json.getString("GstBreak2");
					if(!infoString.trim().isEmpty())
					{
						SpannableString spanString = new SpannableString(infoString);
						 spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, 
								 spanString.length(), 0);
						 mGSUGST.setText(spanString);
					}
					else
					{
						 mGSUGST.setVisibility(View.GONE);
					}
					
						if(!json.getString("serviceTax").trim().isEmpty())
						{
							// The "Total " prefix is added before indexOf runs, so the bold range
							// still starts after the colon inside the tax text.
							infoString="Total "+json.getString("serviceTax");
							SpannableString spanString = new SpannableString(infoString);
							 spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, 
									 spanString.length(), 0);
							 mGTGST.setText(spanString);
						}
						else
						{
							 mGTGST.setVisibility(View.GONE);
						}
						
					
				 
					infoString = json.getString("psgnGstIn");
					if(!infoString.trim().isEmpty())
					{
						SpannableString spanString = new SpannableString(infoString);
						 spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, 
								 spanString.length(), 0);
						 mGPSNGSTIN.setText(spanString);
					}
					else
					{
						 mGPSNGSTIN.setVisibility(View.GONE);
					}
					
					
					
					// With only the first break present, the second slot was hidden above. The
					// total moves up into that slot, and the passenger GSTIN moves into the
					// total's slot, so no blank line is left between them. If serviceTax is blank,
					// nothing moves.
					if(!json.getString("GstBreak1").trim().isEmpty())
					{
						
				        if(json.getString("GstBreak2").trim().isEmpty())
				        {
				        	// Single tax break: the total moves up into the second slot
				        		if(!json.getString("serviceTax").trim().isEmpty())
								{
									infoString="Total "+json.getString("serviceTax");
									 SpannableString spanString = new SpannableString(infoString);
									 spanString.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, 
											 spanString.length(), 0);
									 mGSUGST.setVisibility(View.VISIBLE);
									 mGSUGST.setText(spanString);
							
				        		infoString = json.getString("psgnGstIn");
				        		if(!infoString.trim().isEmpty())
				        		{
				        			SpannableString spanString1 = new SpannableString(infoString);
				        			spanString1.setSpan(new StyleSpan(Typeface.BOLD), infoString.indexOf(":")+1, 
				        					spanString1.length(), 0);
				        			// mGTGST is not made visible again here; it keeps the
				        			// visibility set above, which is VISIBLE because serviceTax
				        			// was non-blank.
				        			mGTGST.setText(spanString1);
				        			mGPSNGSTIN.setVisibility(View.GONE);
				        		}
				        		else
				        		{
				        			mGPSNGSTIN.setVisibility(View.GONE);
				        			mGTGST.setVisibility(View.GONE);
				        		}
								}
				        }
					}
					// psgnGstIn is not part of this test, so the whole block hides even when only
					// the passenger GSTIN has text.
					if(json.getString("GstSac").trim().isEmpty() && json.getString("IRGstIN").trim().isEmpty()
							&& json.getString("GstBreak1").trim().isEmpty() && json.getString("GstBreak2").trim().isEmpty()
							&& json.getString("serviceTax").trim().isEmpty())
					{
						findViewById(R.id.gst_layout_ircode).setVisibility(View.GONE);
					}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			Button chk=(Button) findViewById(R.id.pf_callcheck);
		    chk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// ACTION_CALL dials at once and needs the CALL_PHONE permission; without
						// it startActivity throws a SecurityException, which the catch turns into
						// an error dialog.
						String phoneno="tel:"+mobileno;
						Intent sIntent = new Intent(Intent.ACTION_CALL, Uri
								.parse(phoneno));
						
						startActivity(sIntent);
					} catch (Exception e) {
						
						Builder builder = new Builder(
								Pft_Ticket_info_with_QRCode.this);
						builder.setTitle("Calling");
						builder.setMessage("Error in Calling");
						builder.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						builder.create().show();
					}
				}
			});
			
			Button exit=(Button) findViewById(R.id.platform_exit);
			exit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes this screen and returns to whatever activity launched it.
					finish();
				}
			});
		    
			 Button serchk=(Button) findViewById(R.id.pf_checkserver);
			// Server tickets get no server-check button, since they already came from the server.
			if(getIntent().getStringExtra("from_server")!=null){
				 serchk.setVisibility(View.GONE);
			 }
			 else{
				 serchk.setVisibility(View.VISIBLE);
			 }
			    serchk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Pft_Ticket_info_with_QRCode.this, ByUtsno.class);
							intent.putExtra("utsnumber",utsnumber);
							intent.putExtra("MobileNo",mobileno);
							startActivity(intent);
							// Finishing after the launch keeps Back from returning to this ticket
							// screen.
							finish(); 
						} catch (Exception e) {
							
							Builder builder = new Builder(
									Pft_Ticket_info_with_QRCode.this);
							builder.setTitle("Calling");
							builder.setMessage("Error in Calling");
							builder.setPositiveButton(
									"OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							builder.create().show();
						}
					}
				});
		    
		    
	}
	

	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) this
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Connected only when an active network exists and reports itself connected; no active
		// network gives false.
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * Returns "UTF-8" as soon as any character is above 0xFF, the top of Latin-1; otherwise,
	 * including for empty input, it returns null.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Any character beyond Latin-1 requires UTF-8
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
	public void setticker1(Context context) {
		// Inflate the header and scroll its title across the screen
				ViewStub vs = (ViewStub) findViewById(R.id.vsHeader);
				// The header stub can be inflated only once, so setticker1, setticker and
				// setHeader are mutually exclusive within one activity instance.
				View view = vs.inflate();
				TextView txtTitle = (TextView) view.findViewById(R.id.txtHeading);
				ImageView makerLogo = (ImageView) view.findViewById(R.id.imageView1);
				ImageView operatorLogo = (ImageView) view.findViewById(R.id.imageView2);
				txtTitle.setText("Sample Transit Unreserved Ticketing");
				
				
				operatorLogo.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				makerLogo.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				
				// The screen width in pixels is both the start offset, placing the title just off
				// the right edge, and the basis of the end offset.
				float width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() ;
				txtTitle.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				float titleWidth = txtTitle.getMeasuredWidth();
				float left = -width;
				// A title narrower than the screen ends at -width. A wider one ends at
				// -titleWidth: width 1080 and title 1500 give -1080 + (1080 - 1500) = -1500.
				// Either way the title ends fully off the left edge.
				if (width - titleWidth > 0) {
					left = -width;
				} else {
					left = -width + (width - titleWidth);
				}

				TranslateAnimation mAnimation = new TranslateAnimation(width, left, 0, 0);
				// One pass across takes eight seconds before it repeats.
				mAnimation.setDuration(8000);
				mAnimation.setRepeatMode(-1);
				// The scroll never stops while the view is attached.
				mAnimation.setRepeatCount(Animation.INFINITE);
				txtTitle.setAnimation(mAnimation);
	}
	public void setticker(Context context) {
		// Inflate the header and slide the title and logos in from the right
				ViewStub vs = (ViewStub) findViewById(R.id.vsHeader);
				View view = vs.inflate();
				TextView txtTitle = (TextView) view.findViewById(R.id.txtHeading);
				ImageView makerLogo = (ImageView) view.findViewById(R.id.imageView1);
				ImageView operatorLogo = (ImageView) view.findViewById(R.id.imageView2);
				
				operatorLogo.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				makerLogo.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
				float width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() ;
		
				// Slides from one screen width to the right back to the views' own positions, then
				// restarts every eight seconds.
				TranslateAnimation mAnimation = new TranslateAnimation(width, 0, 0, 0);
				mAnimation.setDuration(8000);
				mAnimation.setRepeatMode(Animation.RESTART);
				mAnimation.setRepeatCount(Animation.INFINITE);
				// A single animation object drives all three views, so the title and both logos
				// move together.
				operatorLogo.setAnimation(mAnimation);
				makerLogo.setAnimation(mAnimation);
				txtTitle.setAnimation(mAnimation);
	}
	public void setHeader(String headText)
	{
		ViewStub vs = (ViewStub) findViewById(R.id.vsHeader);
		View view = vs.inflate();
		TextView txtTitle = (TextView) view.findViewById(R.id.txtHeading);
	
		txtTitle.setText(headText);
		// Selecting the TextView lets it scroll as a marquee, but only if its layout sets marquee
		// ellipsizing.
		txtTitle.setSelected(true);
	}
	public void setFooter(String footText)
	{
		// The footer has its own stub, so it can be inflated alongside any one of the header
		// helpers.
		ViewStub vs = (ViewStub) findViewById(R.id.vsFooter);
		View view = vs.inflate();
		TextView txtTitle = (TextView) view.findViewById(R.id.txtFooter);
	    txtTitle.setText(footText);
	    txtTitle.setSelected(true);
	}
}
