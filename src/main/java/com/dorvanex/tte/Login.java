/*
 * Checks the examiner's credentials against the ticket web service. A click needs both fields
 * filled and a live connection. It then joins mobile number, device id, a fixed marker and
 * password with '#', encrypts the result and gives the URL to HttpsAsyncTask. That task posts off
 * the main thread and reads ChangePass.WsSuccess and the JSON reply. On success it fills Variable
 * and AndDb before the menu opens; every failure ends in an error DialogBox.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The launcher. Logs the examiner in with mobile number and password, keeps the session and the
 * day's QR key, and opens the menu.
 */
public class Login extends Activity {
	EditText mobileno, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		setHeader("IR UNRESERVED TICKETING");
		mobileno = (EditText) findViewById(R.id.LMobileNo);
		password = (EditText) findViewById(R.id.LPassword);
		// ChangePass clears these after a new password, so the fields are then empty.
		SharedPreferences prefs = getSharedPreferences("TTEPREFS", Context.MODE_PRIVATE);
		mobileno.setText(prefs.getString("mobileno", ""));
		password.setText(prefs.getString("password", ""));
		Button login = (Button) findViewById(R.id.LLogin);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mobileno.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
					new DialogBox(Login.this, "Login", "Please provide required inputs..", 'E');
				} else if (new CheckConnection(Login.this).isConnectingToInternet()) {
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String IMEI = telephonyManager.getDeviceId();
					// With mobile 9000000001 and password tte12345 this gives 9000000001#<device
					// id>#TTE#tte12345.
					String encdata = mobileno.getText().toString() + "#" + IMEI + "#TTE#" + password.getText().toString();
					encdata = Encryption.urlEncrypt(encdata, "KEY_PLACEHOLDER_");
					// The tests URL-decode urlEncrypt's output before decrypting it, so it is
					// already fit for the query string.
					new HttpsAsyncTask().execute(Variable.URL + "ttews/tte/login?data=" + encdata);
				} else {
					new DialogBox(Login.this, "Internet Access", "No internet connection..", 'E');
				}
			}
		});
	}

	/**
	 * Inflates the header stub; a ViewStub inflates only once, so this is called once per screen.
	 */
	public void setHeader(String title) {
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		View inflated = stub.inflate();
		TextView txtTitle = (TextView) inflated.findViewById(R.id.txtHeading);
		txtTitle.setTextSize(15);
		txtTitle.setText(title);
	}

	private class HttpsAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Login.this);
			pDialog.setCancelable(false);
			pDialog.setMessage("Please Wait..");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			// Shares ChangePass's request code, which reports success through the static
			// ChangePass.WsSuccess read in onPostExecute.
			return ChangePass.POST(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// A flag other than 1 is reported as a connection error before the reply is parsed.
			if (ChangePass.WsSuccess != 1) {
				new DialogBox(Login.this, "Login", "Error in connection.please try again later..", 'E');
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				String responseMessage = json.getString("respMessage");
				// Both the code and the message must match, the message in any case; otherwise the
				// server's own message is shown.
				if (json.getInt("respCode") == 0 && responseMessage.equalsIgnoreCase("success")) {
					Variable.mobileno = mobileno.getText().toString();
					Variable.sessionid = json.getString("sessionId");
					// Keeps the QR key under its version, so a later getkey with that version
					// finds it.
					new AndDb(Login.this).AddKey(json.getString("qrVersion"), json.getString("qrKey"));
					getSharedPreferences("TTEPREFS", Context.MODE_PRIVATE).edit()
							.putString("mobileno", Variable.mobileno)
							.putString("password", password.getText().toString()).commit();
					startActivity(new Intent(Login.this, MainMenu.class));
					// Finishing removes Login from the back stack, so Back from the menu does not
					// return here.
					finish();
				} else {
					new DialogBox(Login.this, "Login", responseMessage, 'E');
				}
			} catch (Exception e) {
				new DialogBox(Login.this, "Login", "Error in Login..", 'E');
			}
		}
	}
}
