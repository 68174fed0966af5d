/*
 * Validates a ticket by mobile number and booking id against a remote service. A click builds a
 * #-joined string, encrypts it with Encryption.urlEncrypt and, when a network is up, hands the URL
 * to HttpsAsyncTask, which runs POST off the main thread. POST leaves its outcome in the static
 * WsSuccess and FResult fields, and onPostExecute reads them back on the main thread to pick the
 * next step. A success response passes the raw JSON to Tkt_Info_Ircode and closes this screen;
 * every other outcome shows a dialog.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ByBookingId extends Activity {
	/**
	 * These static fields are written by POST on the worker thread and read in onPostExecute. POST
	 * clears both first, so a failed call never reports an earlier response; only WsSuccess tells a
	 * failure from a success.
	 */
	static String FResult;
	static int Errorcode;
	static int WsSuccess = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_by_booking_id);
		setHeader("IR UNRESERVED TICKETING");
		Button submit = (Button) findViewById(R.id.BCheckTicket);
		final EditText mobileno = (EditText) findViewById(R.id.BMobileNo);
		final EditText bookid = (EditText) findViewById(R.id.BBookingid);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The request is refused only when both fields are empty; one filled field is
				// enough to send. Pressing OK on this dialog closes the screen.
				if (mobileno.getText().toString().isEmpty()
						&& bookid.getText().toString().isEmpty()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ByBookingId.this);
					builder.setTitle("Validate Ticket");
					builder.setMessage("Please provide required inputs");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int pos) {
									dialog.cancel();
									ByBookingId.this.finish();
								}
							});
					builder.create().show();
				} else {
					// The payload has the form mobile#0#bookingId#2. For example, inputs m and b
					// give m#0#b#2.
					StringBuilder sb = new StringBuilder();
					sb.append(mobileno.getText().toString());
					sb.append("#");
					sb.append("0");
					sb.append("#");
					sb.append(bookid.getText().toString());
					sb.append("#2");
					System.out.println("Input string" + sb.toString());

					// The encrypted text is appended as the data query parameter with no further
					// encoding in this method.
					String encdata = Encryption.urlEncrypt(sb.toString(),
							"BOOKING_KEY_0000");
					// The request starts only when a network is active. Otherwise a non-cancelable
					// dialog reports no connection and the screen stays open.
					if (isConnected()) {
						new HttpsAsyncTask().execute(Variable.URL
								+ "ttews/tte/validtkt?data=" + encdata);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ByBookingId.this);
						builder.setCancelable(false);
						builder.setTitle("Internet Access");
						builder.setMessage("No internet connection..");
						builder.setNegativeButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int pos) {
										dialog.cancel();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.setIcon(R.drawable.error);
						dialog.show();
					}
				}
			}
		});

	}

	/**
	 * A ViewStub can be inflated only once, because inflating replaces it in the layout. A second
	 * call would get null from findViewById and throw.
	 */
	public void setHeader(String title) {
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		View inflated = stub.inflate();
		TextView txtTitle = (TextView) inflated.findViewById(R.id.txtHeading);
		txtTitle.setTextSize(15);
		txtTitle.setText(title);
	}

	/**
	 * The connect timeout is 60 s and no read timeout is set. The response lines are joined in
	 * FResult. WsSuccess becomes 1 only after a line is read and is reset first, so an empty body
	 * leaves it at 0.
	 */
	public static String POST(String url) {
		// Clear the outcome of any earlier request
		WsSuccess = 0;
		FResult = "";
		try {
			URL postURL = new URL(url);
			HttpsURLConnection con = (HttpsURLConnection) postURL
					.openConnection();
			// The data travels in the URL. No request body is written, even though the method is
			// POST and doOutput is set.
			con.setRequestProperty("Accept", "application/json");
			con.setRequestProperty("Content-type",
					"application/json;charset=utf8");

			con.setRequestMethod("POST");
			con.setConnectTimeout(60 * 1000);
			con.setDoOutput(true);
			// getInputStream sends the request. An HTTP error status or a connect timeout throws
			// here and lands in the outer catch, leaving WsSuccess at 0.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					(con.getInputStream())));
			String output;
			try {
				while ((output = br.readLine()) != null) {
					System.out.println("Server Result:" + output);
					WsSuccess = 1;
					FResult += output;
				}
			} catch (IOException e) {
				WsSuccess = 0;
				e.printStackTrace();
			}
			br.close();
			con.disconnect();
		} catch (Exception e) {
			WsSuccess = 0;
			e.printStackTrace();
		}
		return FResult;
	}

	/**
	 * Reports only whether an active network claims to be connected, not whether the server can be
	 * reached.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker,
	 * so the progress dialog covers the whole request.
	 */
	private class HttpsAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ByBookingId.this);
			pDialog.setMessage("Loading..");
			pDialog.show();
		}

		/**
		 * Its return value reaches onPostExecute as result, but the outcome is read there from the
		 * static fields instead.
		 */
		@Override
		protected String doInBackground(String... urls) {
			return POST(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed before any branch, so it never stays over an error
			// dialog or the next screen.
			if (null != pDialog && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (WsSuccess == 1) {
				try {
					JSONObject json = new JSONObject(FResult);
					String respMessage = json.getString("respMessage");
					int respCode = json.getInt("respCode");

					// Success needs both respCode 0 and respMessage equal to success in any letter
					// case. For example, respCode 0 with respMessage FAILED shows FAILED in the
					// Invalid Ticket dialog.
					if (respCode == 0 && respMessage.equalsIgnoreCase("success")) {
						Intent i = new Intent(ByBookingId.this,
								Tkt_Info_Ircode.class);
						// The whole response string is forwarded, not individual parsed fields.
						i.putExtra("result", FResult);

						startActivity(i);
						finish();

					} else {
						// This dialog leaves the screen open, so the user can correct the input
						// and try again.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ByBookingId.this);
						builder.setTitle("Invalid Ticket");
						builder.setMessage(respMessage);
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int pos) {
										dialog.cancel();
									}
								});
						builder.create().show();

					}
				} catch (JSONException e) {
					// A body that is not JSON, or that lacks respMessage or respCode, ends here,
					// and OK closes the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ByBookingId.this);
					builder.setTitle("Book Ticket");
					builder.setMessage("Error in Ticket Booking..");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int pos) {
									dialog.cancel();
									finish();
								}
							});
					builder.create().show();
				} catch (Exception e) {
					// Any other exception gets the same dialog and also closes the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ByBookingId.this);
					builder.setTitle("Book Ticket");
					builder.setMessage("Error in Ticket Booking..");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int pos) {
									dialog.cancel();
									finish();
								}
							});
					builder.create().show();
				}
			} else {
				// WsSuccess is 0 after every failure inside POST: a bad URL, a connect timeout, an
				// HTTP error status, a read error or an empty body.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ByBookingId.this);
				builder.setTitle("Validate Ticket");
				builder.setMessage("Error in Connection..");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int pos) {
								dialog.cancel();
								finish();
							}
						});
				builder.create().show();
			}
		}
	}

}
