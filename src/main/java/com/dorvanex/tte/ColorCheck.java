/*
 * Fetches the ticket colors for today, yesterday and the day before from a web service, and shows
 * each one as a colored box next to its date. onCreate checks connectivity and starts
 * HttpsAsyncTask. Its background POST stores the body and a success flag in static fields.
 * onPostExecute parses that JSON and fills the six views, or shows an error dialog.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class  ColorCheck extends Activity{
	EditText MobileNo,MPIN;
	Button Login;
	CheckConnection Cc;
	ArrayList<NameValuePair> params;
	static String FResult;
	/**
	 * WsSuccess becomes 1 once any body line is read, and FResult accumulates the body; both are
	 * reset at the start of each POST.
	 */
	static int Errorcode,WsSuccess=0;
 	TextView color1,color2,color3,dateToday,dateYesterday,dateBeforeYesterday;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_check);
		setHeader("IR UNRESERVED TICKETING");
		// With no network, the dialog's OK closes the screen, so the colors are never requested.
		if(isConnected()){
			new HttpsAsyncTask().execute(Variable.URL+"ttews/tte/tktColor");
		}else{
			AlertDialog.Builder alert = new AlertDialog.Builder(ColorCheck.this);
			alert.setTitle("Internet Access");
			alert.setMessage("No internet Connection..");
			alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.cancel();
				}
			});
			AlertDialog dialog = alert.create();
			dialog.setIcon(R.drawable.error);
			dialog.show();
		}
		
		Button exit=(Button)findViewById(R.id.Exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void setHeader(String title){
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		View inflated = stub.inflate();
		TextView txtTitle=(TextView)inflated.findViewById(R.id.txtHeading);
		txtTitle.setTextSize(15);
		txtTitle.setText(title);
	}

	/**
	 * Runs on the background thread. It uses HttpURLConnection and records no status code, so
	 * every failure looks the same to onPostExecute.
	 */
	public static String POST(String url){
		// Clear the outcome of any earlier request
		WsSuccess=0;
		FResult="";
		try{
			URL url1 = new URL(url);
			
			HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-type", "application/json;charset=utf8");
			// Sent as a POST with no body and no query parameters.
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(60000);
			urlConnection.setDoOutput(true);
			BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
			String output;
			try{
				// Each line is printed and appended without a separator. One line read is enough
				// to mark success, but a later read error resets the flag.
				while ((output = br.readLine()) != null) {
					System.out.println("Server Result:"+output);
					WsSuccess=1;
					FResult +=output;
				}
			}catch(IOException ae){
				WsSuccess=0;
				ae.printStackTrace();
			}
			br.close();
			urlConnection.disconnect();
		}catch(Exception e){
			WsSuccess=0;
		}
		return FResult;
	}
	
	public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) 
			return true;
		else
			return false;	
	}
	
	private class HttpsAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog=null;
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ColorCheck.this);
			// Cancelable by default, so back dismisses this dialog while the request keeps
			// running, and onPostExecute still fires.
			pDialog.setMessage("Loading..");
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... urls) {
					return POST(urls[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {  
		        if (pDialog!=null && pDialog.isShowing()){
		                 pDialog.dismiss();
			    }
			if(WsSuccess==1){
				try {
					JSONObject json = new JSONObject(FResult);
					String responseMessage = json.getString("respMessage");
					int respCode = json.getInt("respCode");
					// Success needs respCode 0 and a message equal to "success", ignoring case.
					// Anything else shows the server's message under an Invalid Ticket title.
					if(respCode==0 && responseMessage.equalsIgnoreCase("success")){
						 // The views are looked up only on success; until then these fields are
						 // null.
						 color1=(TextView)findViewById(R.id.textView2);
						 color2=(TextView)findViewById(R.id.textView3);
						 color3=(TextView)findViewById(R.id.textView4);
						 dateToday=(TextView)findViewById(R.id.TextView01);
						 dateYesterday=(TextView)findViewById(R.id.TextView02);
						 dateBeforeYesterday=(TextView)findViewById(R.id.TextView03);
						
						// Color.parseColor accepts forms such as "#FF0000" (opaque red) or
						// "#80FF0000". An unrecognized string throws IllegalArgumentException,
						// which the catch(Exception) below turns into a dialog that closes the
						// screen.
						color1.setBackgroundColor(Color.parseColor(json.getString("todayColor")));
						color2.setBackgroundColor(Color.parseColor(json.getString("yesterdayColor")));
						color3.setBackgroundColor(Color.parseColor(json.getString("dayBeforeYesterdayColor")));
						
					    // The date strings are shown exactly as sent, with no formatting.
					    dateToday.setText(json.getString("today"));
					    dateYesterday.setText(json.getString("yesterday"));
					    dateBeforeYesterday.setText(json.getString("dayBeforeYesterday"));
					          
					    
					}else{
						AlertDialog.Builder alert = new AlertDialog.Builder(ColorCheck.this);
						alert.setTitle("Invalid Ticket");
						alert.setMessage(responseMessage);
						alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog dialog = alert.create();
						dialog.show();
					}
				}
				catch(JSONException e){
					System.out.println(e.getMessage()+e.getLocalizedMessage());
					AlertDialog.Builder alert = new AlertDialog.Builder(ColorCheck.this);
					alert.setTitle("Color Check");
					alert.setMessage("Error in Color Check ..");
					alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.show();
				}
				catch(Exception e){
					System.out.println(e.getMessage()+e.getLocalizedMessage());
					AlertDialog.Builder alert = new AlertDialog.Builder(ColorCheck.this);
					alert.setTitle("Color Check");
					alert.setMessage("Error in Color Check ..");
					alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.show();
				}
			}else{
				AlertDialog.Builder alert = new AlertDialog.Builder(ColorCheck.this);
				alert.setTitle("Color Check");
				alert.setMessage("Error in Connection..");
				alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog dialog = alert.create();
				dialog.show();
			}
		}
	}
}
