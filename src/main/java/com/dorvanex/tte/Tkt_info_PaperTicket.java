/*
 * An Android screen that shows a paper ticket whose fields arrive as one '#'-separated string in
 * the "decval" extra, and then checks that ticket with a web service. onCreate picks the field
 * layout from the first field ("ZE", "JR", "PF" or "ST") and fills the labels from it. It also
 * counts each new UTS number once in the local history table and in shared preferences. The check
 * button encrypts a few fields into a URL, and HttpsAsyncTask calls the static POST off the UI
 * thread. The static WsSuccess and FResult carry POST's outcome to onPostExecute, which decrypts
 * the reply and opens Tkt_info_PaperTicket_chk_from_server.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import decryption.Decryption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Tkt_info_PaperTicket extends Activity {

	/**
	 * Built with this activity as its context and used only for the history-table lookup and
	 * insert and for the date stored in preferences.
	 */
	AndDb db = new AndDb(this);
	/**
	 * Filled by onCreate from parts, with a different set for each journey type; a field that type
	 * does not carry stays null.
	 */
	String journeyType, utsNo, stockNo, fare, sourceCode, ticketNoUTSPRS,
			destCode, noOFAdults, noOfChild, tktType, trnType, ticketClass,
			jrnyDate, bookingTime, concCode, distance, entryExitType,
			subUrbanFlag, validDayFlag, validHourFlag;
	String[] parts;
	/**
	 * Written by POST on the background thread and read by onPostExecute on the UI thread. It is 1
	 * only when at least one response line was read without a read error.
	 */
	static int WsSuccess = 0;
	TextView tvDestIv, tvFromTo;
	CheckConnection Cc = new CheckConnection(this);
	String responseMessage;
	String iCardNo;
	/**
	 * The response body collected by POST; it is the text parsed as JSON in onPostExecute.
	 */
	static String FResult = null;
	String validFrom, validTo;
	/**
	 * Up to three source and three destination codes of a season ("ST") ticket, joined for
	 * display.
	 */
	String sourceCode1, sourceCode2, sourceCode3, destCode1, destCode2,
			destCode3;
	static int Errorcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tkt_info__paper_ticket);
		setHeader("IR UNRESERVED TICKETING");

		String tData;
		// getExtras() returns null for an intent without extras, so "decval" must be supplied.
		// split drops trailing empty strings, which shortens parts when the last fields are empty.
		tData = getIntent().getExtras().getString("decval");
		parts = tData.split("#");
		journeyType = parts[0];
		// Each branch needs enough fields: ZE reads up to index 12, JR up to 17, PF up to 14 and
		// ST up to 19. A shorter array throws ArrayIndexOutOfBoundsException. The first field must
		// be one of these four codes, or tktType stays null and the later tktType.equals call
		// throws.
		if (journeyType.equals("ZE")) {
			entryExitType = parts[1];
			tktType = parts[2];
			utsNo = parts[3];
			stockNo = parts[4];
			fare = parts[5];
			sourceCode = parts[6];
			ticketNoUTSPRS = parts[7];
			noOFAdults = parts[8];
			jrnyDate = parts[9];
			bookingTime = parts[10];
			validDayFlag = parts[11];
			validHourFlag = parts[12];
			// ZE carries no destination, so it is set to "" and the destination label shows
			// nothing instead of "null".
			destCode = "";
		} else if (journeyType.equals("JR")) {
			utsNo = parts[1];
			stockNo = parts[2];
			fare = parts[3];
			sourceCode = parts[4];
			destCode = parts[5];
			noOFAdults = parts[6];
			noOfChild = parts[7];
			tktType = parts[8];
			trnType = parts[9];
			ticketClass = parts[10];
			jrnyDate = parts[11];
			bookingTime = parts[12];
			concCode = parts[13];
			distance = parts[14];
			subUrbanFlag = parts[15];
			validDayFlag = parts[16];
			validHourFlag = parts[17];

		} else if (journeyType.equals("PF")) {
			utsNo = parts[1];
			stockNo = parts[2];
			fare = parts[3];
			sourceCode = parts[4];
			destCode = parts[5];
			noOFAdults = parts[6];
			noOfChild = parts[7];
			tktType = parts[8];
			trnType = parts[9];
			ticketClass = parts[10];
			jrnyDate = parts[11];
			bookingTime = parts[12];
			concCode = parts[13];
			validHourFlag = parts[14];
		} else if (journeyType.equals("ST")) {
			utsNo = parts[1];
			stockNo = parts[2];
			fare = parts[3];
			// a blank station slot is four spaces
			String BLNK = "    ";
			sourceCode1 = parts[4];
			sourceCode2 = parts[5];
			sourceCode3 = parts[6];
			destCode1 = parts[7];
			destCode2 = parts[8];
			destCode3 = parts[9];

			sourceCode = sourceCode1;
			// Only an exact four-space slot counts as empty; any other padding is appended. For
			// example, sources "AAA", "BBB" and "CCC" become "AAA / BBB/CCC", because the second
			// join uses " / " and the third uses "/".
			if (!sourceCode2.equalsIgnoreCase(BLNK)) {
				sourceCode1 = sourceCode1 + " / " + sourceCode2;
			}
			if (!sourceCode3.equalsIgnoreCase(BLNK)) {
				sourceCode1 = sourceCode1 + "/" + sourceCode3;
			}

			if (!destCode2.equalsIgnoreCase(BLNK)) {
				destCode1 = destCode1 + " / " + destCode2;
			}
			if (!destCode3.equalsIgnoreCase(BLNK)) {
				destCode1 = destCode1 + "/" + destCode3;
			}
			sourceCode = sourceCode1;
			destCode = destCode1;
			// The remaining ST fields sit six places later because of the three source and three
			// destination slots, and a validity range replaces the journey date.
			noOFAdults = parts[10];
			noOfChild = parts[11];
			tktType = parts[12];
			trnType = parts[13];
			ticketClass = parts[14];
			validFrom = parts[15];
			validTo = parts[16];
			concCode = parts[17];
			iCardNo = parts[18];
			distance = parts[19];
		}

		tvDestIv = (TextView) findViewById(R.id.tv_dest_iv);
		tvFromTo = (TextView) findViewById(R.id.tv_from_to);
		TextView header = (TextView) findViewById(R.id.ti_paper_bc_header);
		header.setText("From Barcode");
		String temp;
		// Every field goes through htmlText before it is placed into markup, so characters such as
		// '<' or '&' in the decoded data show as text and do not change the formatting.
		temp = "<font color='black'><b></b></font> " + "<b><font color='black'>"
				+ "\u20B9 " + htmlText(fare) + "</font></b>" + " /-";
		TextView tkt_fare = (TextView) findViewById(R.id.ti_paper_bc_fare);
		tkt_fare.setText(Html.fromHtml(temp));

		TextView tktstock = (TextView) findViewById(R.id.ti_paper_bc_stock);
		temp = "<font color='black'><b>STOCK NO:</b></font>" + " "
				+ "<b><font color='black'>" + htmlText(stockNo) + "</font></b>";
		tktstock.setText(Html.fromHtml(temp));

		TextView tktutsno = (TextView) findViewById(R.id.ti_paper_bc_utsno);
		temp = "<font color='black'><b>UTS NO: </b></font>"
				+ "<font color='black'>" + htmlText(utsNo) + "</font>";
		tktutsno.setText(Html.fromHtml(temp));

		// Only the first scan of a UTS number is recorded. It inserts a history row, stores
		// db.getDateToSend(0), and adds one to ticket_count (starting from 0 when the key is
		// absent). Repeat scans change nothing, so the count tracks distinct numbers. commit
		// writes synchronously.
		if (db.getHistoryTableCountByUtsNo(utsNo) == 0) {
			db.insertHistoryTable(utsNo);
			SharedPreferences sharedpreferencesDateTicket = getSharedPreferences(
					"prefs_date_ticket", Context.MODE_PRIVATE);
			SharedPreferences.Editor editorDateCheck = sharedpreferencesDateTicket
					.edit();
			editorDateCheck.putString("date_check", db.getDateToSend(0));
			editorDateCheck.commit();

			SharedPreferences sharedpreferencesTicketCount = getSharedPreferences(
					"prefs_ticket_count", Context.MODE_PRIVATE);
			SharedPreferences.Editor editorTicketCount = sharedpreferencesTicketCount
					.edit();
			editorTicketCount.putInt("ticket_count",
					sharedpreferencesTicketCount.getInt("ticket_count", 0) + 1);
			editorTicketCount.commit();
		}

		TextView tktSrcStn = (TextView) findViewById(R.id.ti_paper_bc_Src_Stn);
		temp = "<font color='black'>" + htmlText(sourceCode) + "</font>";
		tktSrcStn.setText(Html.fromHtml(temp));

		TextView tktDstnStn = (TextView) findViewById(R.id.ti_paper_bc_Dstn_Stn);
		temp = "<font color='black'>" + htmlText(destCode) + "</font>";
		tktDstnStn.setText(Html.fromHtml(temp));

		TextView tktNoOfChild = (TextView) findViewById(R.id.ti_paper_bc_No_Of_Child);
		// ZE tickets have no child count, so the label is set to empty text.
		if (journeyType.equals("ZE")) {
			temp = "";
		} else {
			temp = "<font color='black'><b>CHILD: </b></font>"
					+ "<font color='black'>" + htmlText(noOfChild) + "</font>";

		}
		tktNoOfChild.setText(Html.fromHtml(temp));

		TextView tktNoOfAdult = (TextView) findViewById(R.id.ti_paper_bc_No_Of_Adult);
		if (journeyType.equals("ZE")) {
			temp = "<font color='black'><b>PERSON: </b></font>"
					+ "<font color='black'>" + htmlText(noOFAdults) + "</font>";
		} else {
			temp = "<font color='black'><b>ADULT: </b></font>"
					+ "<font color='black'>" + htmlText(noOFAdults) + "</font>";
		}
		tktNoOfAdult.setText(Html.fromHtml(temp));

		TextView tktClass = (TextView) findViewById(R.id.ti_paper_bc_class);

		// For tktType P or U the class label is not set here; for ZE tickets of those types the
		// same view shows the PRS or UTS ticket number instead.
		if (!tktType.equals("P") && !tktType.equals("U")) {
			temp = "<font color='black'><b>CLASS: </b></font>"
					+ "<font color='black'>" + htmlText(ticketClass) + "</font>";
			tktClass.setText(Html.fromHtml(temp));
			tvDestIv.setVisibility(View.VISIBLE);
		}

		if (journeyType.equals("ZE") && tktType.equals("P")) {
			temp = "<font color='black'><b>PRS Ticket No: </b></font>"
					+ "<font color='black'>" + htmlText(ticketNoUTSPRS) + "</font>";
			tktClass.setText(Html.fromHtml(temp));
		} else if (journeyType.equals("ZE") && tktType.equals("U")) {
			temp = "<font color='black'><b>UTS Ticket No: </b></font>"
					+ "<font color='black'>" + htmlText(ticketNoUTSPRS) + "</font>";
			tktClass.setText(Html.fromHtml(temp));
		}

		TextView tktTktType = (TextView) findViewById(R.id.ti_paper_bc_tkttype);
		// Branch order decides the label. ZE with tktType "P" skips the Platform branch and falls
		// through to the entry/exit branch. A ZE ticket with "J" or "R" shows Journey or Return.
		// An ST ticket whose type is J, R or P shows that type, not Season.
		if (tktType.equals("J")) {
			tktTktType
					.setText(Html.fromHtml("<font color='black'><b>Journey</b></font>"));
		} else if (tktType.equals("R")) {
			tktTktType
					.setText(Html.fromHtml("<font color='black'><b>Return</b></font>"));
		} else if (tktType.equals("P") && !journeyType.equals("ZE")) {
			tktTktType
					.setText(Html.fromHtml("<font color='black'><b>Platform</b></font>"));
		} else if (journeyType.equals("ST")) {
			tktTktType
					.setText(Html.fromHtml("<font color='black'><b>Season</b></font>"));
		} else if (tktType.equals("A")) {
			tktTktType
					.setText(Html.fromHtml("<font color='black'><b>Advance</b></font>"));
		} else if (tktType.equals("V")) {
			tktTktType
					.setText(Html.fromHtml("<font color='black'><b>Reverse</b></font>"));
		} else if (tktType.equals("X")) {
			tktTktType
					.setText(Html.fromHtml("<font color='black'><b>Single Extension</b></font>"));
		} else if (tktType.equals("T")) {
			tktTktType
					.setText(Html.fromHtml("<font color='black'><b>Return Extension</b></font>"));
		} else if (journeyType.equals("ZE")) {
			if (entryExitType.equals("E")) {
				temp = "<font color='black'><b>Entry</b></font>";
				tktTktType.setText(Html.fromHtml(temp));
			} else if (entryExitType.equals("X")) {
				temp = "<font color='black'><b>Exit</b></font>";
				tktTktType.setText(Html.fromHtml(temp));
			} else {
				tktTktType.setText(tktType);
			}
		} else {
			tktTktType.setText(tktType);
		}

		TextView tktTrnType = (TextView) findViewById(R.id.ti_paper_bc_traintype);
		// ZE is tested first because its trnType is never set. The others compare the trimmed
		// code, so a padded "O " still matches, and an unknown code is shown raw.
		if (journeyType.equals("ZE")) {
			tktTrnType.setText("");
		} else if (trnType.trim().equals("O")) {
			tktTrnType
					.setText(Html
							.fromHtml("<font color='black'><b>TRAIN TYPE: </b></font>"
									+ "<font color='black'>Ordinary (O)</font>"));
		} else if (trnType.trim().equals("S")) {
			tktTrnType
					.setText(Html
							.fromHtml("<font color='black'><b>TRAIN TYPE: </b></font>"
									+ "<font color='black'>Superfast (S)</font>"));
		} else if (trnType.trim().equals("E")) {
			tktTrnType
					.setText(Html
							.fromHtml("<font color='black'><b>TRAIN TYPE: </b></font>"
									+ "<font color='black'>Mail/Express (E)</font>"));
		} else if (trnType.trim().equals("C")) {
			tktTrnType
					.setText(Html
							.fromHtml("<font color='black'><b>TRAIN TYPE: </b></font>"
									+ "<font color='black'>Combined (C)</font>"));
		} else if (trnType.trim().equals("U")) {
			tktTrnType
					.setText(Html
							.fromHtml("<font color='black'><b>TRAIN TYPE: </b></font>"
									+ "<font color='black'>AC EMU (U)</font>"));
		} else {
			tktTrnType.setText(trnType);
		}

		TextView date = (TextView) findViewById(R.id.ti_paper_bc_date);
		TextView jco = (TextView) findViewById(R.id.ti_paper_bc_jco);

		// ZE shows date and booking time in the jco view. ST shows the validity range and clears
		// both date views. The rest show the journey date in both views. For jco, concatenating
		// with a Spanned calls toString, so the markup becomes plain text after "JCO:".
		if (journeyType.equals("ZE")) {
			date.setText("");
			jco.setText(jrnyDate + "   " + bookingTime);
		} else if (journeyType.equals("ST")) {
			jco.setText("");
			date.setText("");
			tvFromTo.setText(validFrom + " - " + validTo);
		} else {
			temp = "<font color='black'>" + "</font>"
					+ "<font color='black'>" + htmlText(jrnyDate) + "</font>";
			date.setText(Html.fromHtml(temp));
			jco.setText("JCO:" + Html.fromHtml(temp));
		}

		Button check = (Button) findViewById(R.id.ti_paper_bc_chk);
		// Only hidden for ZE; the listener below is still attached.
		if (journeyType.equals("ZE")) {
			check.setVisibility(View.GONE);
		}
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Cc.isConnectingToInternet()) {
					// Mobile number, UTS number, stock number and ticket type are joined with '#'
					// and encrypted. The result is sent as the data query parameter, and the
					// request runs through HttpsAsyncTask.
					String payload = Variable.mobileno + "#" + utsNo + "#"
							+ stockNo + "#" + tktType;
					String encdata = Encryption.urlEncrypt(payload,
							"PAPER_TKT_KEY_00");

					new HttpsAsyncTask()
							.execute(Variable.URL
									+ "ttews/tte/validUTStkt?data=" + encdata);
				} else {
					// Without a connection no request is made; a dismissible dialog is shown
					// instead.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Tkt_info_PaperTicket.this);
					builder.setTitle("Paper Ticket Barcode Check..");
					builder.setMessage("No internet Connection..");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int pos) {
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		Button exit = (Button) findViewById(R.id.ti_paper_bc_exit);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * String.valueOf turns a null field into the text "null", so an unset field never throws here.
	 * htmlEncode then escapes markup characters.
	 */
	private static String htmlText(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Can run only once per layout, because an inflated ViewStub leaves the view hierarchy and a
	 * second findViewById finds no stub.
	 */
	public void setHeader(String headerText) {
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		View inflatedView = stub.inflate();
		TextView txtTitle = (TextView) inflatedView
				.findViewById(R.id.txtHeading);
		txtTitle.setTextSize(15);
		txtTitle.setText(headerText);

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground. The progress
	 * dialog cannot be cancelled, so the screen is blocked until the request ends.
	 */
	private class HttpsAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Tkt_info_PaperTicket.this);
			pDialog.setMessage("Please wait..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return POST(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// Reads the static flag set by POST rather than the result. When the request failed,
			// an error dialog says so.
			if (WsSuccess == 1) {

				try {
					// The reply must contain respMessage and respCode. Success needs code 0 and
					// the message "success" in any letter case; any other pair shows the server's
					// message.
					JSONObject json = new JSONObject(FResult);
					responseMessage = json.getString("respMessage");
					int respCode = json.getInt("respCode");
					if (respCode == 0
							&& responseMessage.equalsIgnoreCase("success")) {
						String encstring, data, uts_str;
						// key: first five characters plus the five following the '#'
						uts_str = json.getString("encrypted").substring(0, 5)
								+ json.getString("encrypted").substring(
										json.getString("encrypted").indexOf(
												"#") + 1,
										json.getString("encrypted")
												.indexOf("#") + 6);
						data = json.getString("encrypted")
								.substring(
										json.getString("encrypted").indexOf("#") + 7,
										json.getString("encrypted").length());
						encstring = json.getString("encrypted").substring(0,
								json.getString("encrypted").indexOf("#") + 6);
						// The ciphertext is the text from index 5 up to the first '#'. For
						// example, with '#' at index 20, characters 5–19 are decrypted with the
						// mobile number and a key made of characters 0–4 plus 21–25. With no '#',
						// substring(5, -1) throws and the catch below shows the message.
						String dData = Decryption.WSDecrypt(
								json.getString("encrypted").substring(5,
										json.getString("encrypted").indexOf("#")),
								Variable.mobileno, uts_str);
						// Hands the decrypted result and the scanned stock number to the next
						// screen, then finishes this one so Back does not return to it.
						Intent i = new Intent(Tkt_info_PaperTicket.this,
								Tkt_info_PaperTicket_chk_from_server.class);
						i.putExtra("decval", dData);
						i.putExtra("stock", stockNo);
						startActivity(i);
						finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Tkt_info_PaperTicket.this);
						builder.setTitle("Paper Ticket Barcode Check..");
						builder.setMessage(responseMessage);
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int pos) {
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				} catch (Exception e) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							Tkt_info_PaperTicket.this);
					builder.setTitle("Paper Ticket Barcode Check..");
					builder.setMessage(e.getMessage());
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int pos) {
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();

				}

			} else {
				// Reached when POST read no line or failed.
				new DialogBox(Tkt_info_PaperTicket.this, "Paper Ticket Barcode Check..", "Error in Connection..", 'E');
			}
		}
	}

	/**
	 * Returns the response body's lines joined. WsSuccess becomes 1 once any line is read. Both are
	 * static and shared by all instances, so both are cleared first; on a failure WsSuccess is 0.
	 */
	public static String POST(String url) {
		// Clear the outcome of any earlier request
		WsSuccess = 0;
		FResult = "";
		try {

			// The data travels in the URL query; no request body is written even though the method
			// is POST.
			URL url1 = new URL(url);

			HttpURLConnection urlConnection = (HttpURLConnection) url1
					.openConnection();

			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestProperty("Content-type",
					"application/json;charset=utf8");
			urlConnection.setRequestMethod("POST");
			// Only the connect phase has a 60-second limit; no read timeout is set.
			urlConnection.setConnectTimeout(60000);

			urlConnection.setDoOutput(true);

			// HttpURLConnection throws from getInputStream for an error status, which lands in the
			// outer catch with WsSuccess left at 0.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					(urlConnection.getInputStream())));
			String output;
			try {
				// Lines are appended without separators, so line breaks are dropped before the
				// JSON is parsed.
				while ((output = br.readLine()) != null) {
					System.out.println("Server Result:" + output);
					WsSuccess = 1;

					FResult += output;

				}
			} catch (IOException e) {
				// A read error after some lines resets the flag to 0, while FResult keeps the
				// partial text.
				WsSuccess = 0;
				e.printStackTrace();
			}
			br.close();
			urlConnection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			WsSuccess = 0;
			Log.d("error", String.valueOf(e.getLocalizedMessage()));
			e.printStackTrace();
		}
		// The return value matches the static FResult, which onPostExecute reads directly.
		return FResult;
	}

}
