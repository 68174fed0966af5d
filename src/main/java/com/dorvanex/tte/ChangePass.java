/*
 * Lets a signed-in user replace their password: it checks three entry fields, sends an encrypted
 * request to a web service and acts on the JSON reply. The submit handler validates input on the
 * UI thread, builds a '#'-separated payload, encrypts it with Encryption.urlEncrypt and starts
 * HttpsAsyncTask. The task runs POST off the UI thread, and POST records the body, HTTP status and
 * a success flag in static fields. onPostExecute then reads those fields to choose among the
 * success, server-rejected, session-expired and connection-error dialogs.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePass extends Activity {
	EditText oldpass,newpass,newpass1;
	ProgressDialog pDialog=null;
	/**
	 * POST writes these on the background thread and onPostExecute reads them afterwards; being
	 * static, they describe only the most recent request.
	 */
	static String FResult;
	static int Errorcode;
	/**
	 * Set to 1 once POST has read at least one line of response body; an empty body or any
	 * exception leaves it at 0.
	 */
	static int WsSuccess =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pass);
		setHeader("IR UNRESERVED TICKETING");
		oldpass=(EditText)findViewById(R.id.Enq_OLDPASS);
		newpass=(EditText)findViewById(R.id.Enq_NEWPASS);
		newpass1=(EditText)findViewById(R.id.Enq_NEWPASS1);
		Button submit=(Button)findViewById(R.id.Enq_CHANGEPASS);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: all three fields filled, each at least four characters, the
				// two new entries equal, then a live network. The first failing check shows its
				// own dialog and nothing is sent.
				if(!oldpass.getText().toString().isEmpty() && !newpass.getText().toString().isEmpty() && !newpass1.getText().toString().isEmpty()){
					// For example, "abc" (3 characters) in any one field is rejected here even if
					// the other two are valid.
					if(oldpass.getText().toString().length()<4 || newpass.getText().toString().length()<4 || newpass1.getText().toString().length()<4){
						new DialogBox(ChangePass.this,"Change Password","Password length cannot be less then 4 character",'E');
					}else{
					if(newpass.getText().toString().equals(newpass1.getText().toString())){
						if(isConnected()){
							TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
							String IMEI = telephonyManager.getDeviceId();
							// Payload order is mobile number, device ID, the literal TTE, session
							// ID, old password, new password, joined by '#'.
							String encdata = Variable.mobileno+"#"+IMEI+"#TTE#"+Variable.sessionid+"#"+oldpass.getText().toString()+"#"+newpass.getText().toString();
							// urlEncrypt returns Base64 ciphertext that is already URL-encoded, so
							// it can be appended to the query string as is. If encryption fails it
							// returns an empty string and the request carries an empty data
							// parameter.
							encdata = Encryption.urlEncrypt(encdata,"KEY_PLACEHOLDER_");
							
							new HttpsAsyncTask().execute(Variable.URL+"ttews/tte/changepwd?data="+encdata);
						}else{
							AlertDialog.Builder alert = new AlertDialog.Builder(ChangePass.this);
							alert.setCancelable(false);
							alert.setTitle("Internet Access");
							alert.setMessage("No internet connection..");
							alert.setNegativeButton("OK",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							AlertDialog dialog = alert.create();
							dialog.setIcon(R.drawable.error);
							dialog.show();
						}
					}else{
						AlertDialog.Builder alert = new AlertDialog.Builder(ChangePass.this);
						alert.setCancelable(false);
						alert.setTitle("Change Password");
						alert.setMessage("New Password and re-entered new password should be same");
						alert.setNegativeButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog dialog = alert.create();
						dialog.setIcon(R.drawable.error);
						dialog.show();
					  }
					}
				}else{
					AlertDialog.Builder alert = new AlertDialog.Builder(ChangePass.this);
					alert.setCancelable(false);
					alert.setTitle("Change Password");
					alert.setMessage("Please provide required inputs..");
					alert.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.setIcon(R.drawable.error);
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Inflates the header ViewStub and sets its title. Call it once per layout: inflation replaces
	 * the stub, so a second lookup of vsHeader finds nothing.
	 */
	public void setHeader(String title){
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		View inflated = stub.inflate();
		TextView txtTitle=(TextView)inflated.findViewById(R.id.txtHeading);
		txtTitle.setTextSize(15);
		txtTitle.setText(title);
	}

	/**
	 * Blocking call for the background thread. It returns the concatenated body and leaves the
	 * status and success flag in the static fields for onPostExecute.
	 */
	public static String POST(String url){
		// Clear the outcome of any earlier request
		WsSuccess=0;
		Errorcode=0;
		FResult="";
		try{
			URL url1 = new URL(url);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url1.openConnection();
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-type", "application/json;charset=utf8");
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(60000);
			urlConnection.setDoOutput(true);
			// The status is captured before reading so that it survives a failure. For a 498
			// reply, getInputStream throws, the outer catch leaves WsSuccess at 0, and Errorcode
			// still holds 498 for the session-expired branch.
			Errorcode =	urlConnection.getResponseCode();
			BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
			String output;
			try{
				while ((output = br.readLine()) != null) {
					// readLine drops line terminators, so a multi-line body is joined into one
					// string; JSON parsing is unaffected.
					FResult +=output;
					WsSuccess=1;	
				}
			}catch(IOException ae){
				Log.d("TTE",String.valueOf(ae.getMessage()));
				WsSuccess=0;
			}
			br.close();
			urlConnection.disconnect();
		}catch(Exception e){
			Log.d("TTE",String.valueOf(e.getMessage()));
			WsSuccess=0;
		}
		return FResult;
	}
	
	/**
	 * True only when an active network exists and reports itself connected; the server may still
	 * be unreachable.
	 */
	public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) 
			return true;
		else
			return false;	
	}
	
	private class HttpsAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ChangePass.this);
			// Not cancelable, so the form stays blocked until the reply is handled.
			pDialog.setCancelable(false);
			pDialog.setMessage("Please Wait..");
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
				try{
					// Parses the static FResult, which holds the same text as result.
					JSONObject json = new JSONObject(FResult);
					String responseMessage = json.getString("respMessage");
					int respCode = json.getInt("respCode");
					// Both conditions must hold: respCode 0 with message "SUCCESS" counts, but
					// respCode 0 with any other message goes to the error dialog.
					if(respCode==0 && responseMessage.equalsIgnoreCase("success")){
						// Clears every entry in TTEPREFS with a synchronous commit before the
						// success dialog appears.
						getSharedPreferences("TTEPREFS",Context.MODE_PRIVATE).edit().clear().commit();		
						AlertDialog.Builder alert = new AlertDialog.Builder(ChangePass.this);
						alert.setCancelable(false);
						alert.setTitle("Change Password");
						alert.setMessage("Password Changed Successfully..");
						alert.setNegativeButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								finish();
							}
						});
						AlertDialog dialog = alert.create();
						dialog.setIcon(R.drawable.ok);
						dialog.show();
					}else{
						System.out.println("Error"+responseMessage);
						AlertDialog.Builder alert = new AlertDialog.Builder(ChangePass.this);
						alert.setCancelable(false);
						alert.setTitle("Change Password");
						// Shows the server's own message text. On OK, all three fields are
						// emptied, so the user must re-enter everything.
						alert.setMessage(responseMessage);
						alert.setNegativeButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								oldpass.setText("");
								newpass.setText("");
								newpass1.setText("");
								oldpass.setFocusable(true);
								dialog.cancel();
							}
						});
						AlertDialog dialog = alert.create();
						dialog.setIcon(R.drawable.error);
						dialog.show();
					}
				} 
				catch(JSONException e){
					AlertDialog.Builder alert = new AlertDialog.Builder(ChangePass.this);
					alert.setCancelable(false);
					alert.setTitle("Change Password");
					alert.setMessage("Error in Booking history");
					alert.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.setIcon(R.drawable.error);
					dialog.show();
				}catch(Exception e){
					AlertDialog.Builder alert = new AlertDialog.Builder(ChangePass.this);
					alert.setCancelable(false);
					alert.setTitle("Change Password");
					alert.setMessage("Error in Booking history");
					alert.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.setIcon(R.drawable.error);
					dialog.show();
				}
			}else{
				// Errorcode holds the status only when POST reached getResponseCode. A failure
				// before that leaves it at 0, which falls through to the generic connection
				// dialog.
				if(Errorcode==498){
					AlertDialog.Builder alert = new AlertDialog.Builder(ChangePass.this);
					alert.setCancelable(false);
					alert.setTitle("Change Password");
					alert.setMessage("Session Expired..Please Login Again..");
					alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
							Intent i1 = new Intent(ChangePass.this,Login.class);
							// These flags start Login in a fresh task and clear the existing one,
							// so back navigation cannot return to screens from the expired
							// session.
							i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									 | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					     	i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					     	i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					     	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					     	i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					     	startActivity(i1);
					         finish();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.show();
				}else{	
					// Reached by other HTTP error statuses, an empty body and network exceptions
					// alike; OK closes the screen.
					AlertDialog.Builder alert = new AlertDialog.Builder(ChangePass.this);
					alert.setCancelable(false);
					alert.setTitle("Change Password");
					alert.setMessage("Error in connection.please try again later..");
					alert.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.setIcon(R.drawable.error);
					dialog.show();
				}
			}
		}
	}
}
