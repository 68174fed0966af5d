/*
 * Validates a ticket by mobile number and ticket number against a remote service, then decrypts it
 * and opens a matching details screen. A click builds a #-joined string from the session values in
 * Variable, the device id and both input boxes, encrypts it, and hands the URL to HttpsAsyncTask,
 * whose POST leaves its outcome in static fields. Every finished request, successful or not,
 * stores today's date and increments a server-call counter in shared preferences. On success the
 * encrypted field is split into a ticket number and a payload, and the payload is decrypted. The
 * QR code inside is then decrypted with the key AndDb holds for today, and a ticket number seen
 * for the first time is logged in HISTORY and counted.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import decryption.Decryption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static FResult and WsSuccess fields follow the same rules as in ByBookingId: POST clears
 * them, then fills them on the worker thread, and onPostExecute reads them afterwards.
 */
public class ByUtsno extends Activity {

    static String FResult;
    static int Errorcode;
    static int WsSuccess = 0;
    /**
     * Kept as a field, unlike the ticket-number box, because onPostExecute reuses its text as a
     * decryption input.
     */
    EditText mobileno;
    /**
     * Built before onCreate runs. Its database is opened only inside its own methods, which are
     * called from the click and result handlers.
     */
    AndDb db = new AndDb(this);

    /**
     * The warning suppression covers the deprecated getDeviceId call inside the click listener.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_by_utsno);
        setHeader("IR UNRESERVED TICKETING");
        Button submit = (Button) findViewById(R.id.UCheckTicket);
        mobileno = (EditText) findViewById(R.id.et_from_date);
        final EditText utsno = (EditText) findViewById(R.id.et_to_date);

        // Both extras must be present to prefill the boxes. When the screen opens with no extras,
        // getExtras returns null, and the catch absorbs the resulting exception so the boxes stay
        // empty.
        try {
            if (getIntent().getExtras().getString("utsnumber") != null
                    && getIntent().getExtras().getString("MobileNo") != null) {
                mobileno.setText(getIntent().getExtras().getString("MobileNo"));
                utsno.setText(getIntent().getExtras().getString("utsnumber"));
            }
        } catch (Exception e1) {
            System.out.println("in exception");
        }

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is rejected when either field is empty, and pressing OK here closes
                // the screen.
                if (mobileno.getText().toString().isEmpty()
                        || utsno.getText().toString().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ByUtsno.this);
                    builder.setTitle("Validate Ticket");
                    builder.setMessage("Please provide required inputs");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int pos) {
                                    dialog.cancel();
                                    ByUtsno.this.finish();
                                }
                            });
                    builder.create().show();
                } else {
                    // If getDeviceId returns null, StringBuilder appends it as the text null.
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String IMEI = telephonyManager.getDeviceId();
                    // The payload order is sessionMobile#deviceId#TTE#sessionId#TICKET#MOBILE. The
                    // last two values are taken from the boxes and upper-cased, so ticket x1 and
                    // mobile m end in #X1#M.
                    StringBuilder sb = new StringBuilder();
                    sb.append(Variable.mobileno);
                    sb.append("#");
                    sb.append(IMEI);
                    sb.append("#");
                    sb.append("TTE");
                    sb.append("#");
                    sb.append(Variable.sessionid);
                    sb.append("#");
                    sb.append(utsno.getText().toString().toUpperCase());
                    sb.append("#");
                    sb.append(mobileno.getText().toString().toUpperCase());

                    // The key string differs from the one ByBookingId passes for its request.
                    String encdata = Encryption.urlEncrypt(sb.toString(),
                            "UTSNO_KEY_000000");
                    if (isConnected()) {
                        new HttpsAsyncTask().execute(Variable.URL
                                + "ttews/tte/validtkt?data=" + encdata);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                ByUtsno.this);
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

    public void setHeader(String title) {
        ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
        View inflated = stub.inflate();
        TextView txtTitle = (TextView) inflated.findViewById(R.id.txtHeading);
        txtTitle.setTextSize(15);
        txtTitle.setText(title);
    }

    /**
     * Unlike ByBookingId.POST, this casts to HttpURLConnection, so both http and https URLs work.
     * The same static-field rules apply: both are cleared first, the lines are joined, and
     * WsSuccess becomes 1 only after a line is read.
     */
    public static String POST(String url) {
        // Clear the outcome of any earlier request
        WsSuccess = 0;
        FResult = "";
        try {
            URL postURL = new URL(url);
            HttpURLConnection con = (HttpURLConnection) postURL
                    .openConnection();
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-type",
                    "application/json;charset=utf8");

            con.setRequestMethod("POST");
            con.setConnectTimeout(60 * 1000);
            con.setDoOutput(true);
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
            // String.valueOf turns a missing exception message into the text null, so Log.d always
            // receives a string.
            Log.d("error", String.valueOf(e.getLocalizedMessage()));
            WsSuccess = 0;
            e.printStackTrace();
        }
        return FResult;
    }

    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    private class HttpsAsyncTask extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog = null;

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the main thread before the worker starts.
            pDialog = new ProgressDialog(ByUtsno.this);
            pDialog.setMessage("Loading..");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs on a worker thread and returns only after POST has set the static fields read
            // next.
            return POST(urls[0]);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            if (null != pDialog && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // These preference writes happen before WsSuccess is checked, so failed and successful
            // calls alike update the date and the counter.
            SharedPreferences sharedpreferencesDateTicket = getSharedPreferences(
                    "prefs_date_ticket", Context.MODE_PRIVATE);
            Editor editorDateCheck = sharedpreferencesDateTicket.edit();
            // date_check holds the MM-dd-yyyy form produced by getDateToSend.
            editorDateCheck.putString("date_check", db.getDateToSend(0));
            editorDateCheck.commit();

            SharedPreferences sharedpreferencesServerCount = getSharedPreferences(
                    "prefs_server_count", Context.MODE_PRIVATE);
            Editor editorServerCount = sharedpreferencesServerCount.edit();
            // server_count starts from 0 when absent and grows by one for each finished request.
            // commit writes synchronously.
            editorServerCount.putInt("server_count",
                    sharedpreferencesServerCount.getInt("server_count", 0) + 1);
            editorServerCount.commit();
            if (WsSuccess == 1) {
                try {
                    JSONObject json = new JSONObject(FResult);
                    String respMessage = json.getString("respMessage");
                    int respCode = json.getInt("respCode");
                    if (respCode == 0
                            && respMessage.equalsIgnoreCase("success")) {
                        // The encrypted field is read as five ticket-number characters, the cipher
                        // payload, a #, then five more ticket-number characters. For example,
                        // AB123xyz#CD456 gives the number AB123CD456 and the payload xyz. A field
                        // without # fails when the payload is cut, which reaches the generic catch
                        // below.
                        String UtsNo = json.getString("encrypted").substring(0,
                                5)
                                + json.getString("encrypted").substring(
                                json.getString("encrypted").indexOf("#") + 1,
                                json.getString("encrypted").indexOf("#") + 6);
                        String remString = json.getString("encrypted")
                                .substring(
                                        json.getString("encrypted").indexOf("#") + 7,
                                        json.getString("encrypted").length());
                        String encstring = json.getString("encrypted")
                                .substring(0,
                                        json.getString("encrypted").indexOf("#") + 6);
                        System.out.println("uts no" + UtsNo + " encstring"
                                + encstring);

                        // The payload is decrypted with the mobile number as typed, without the
                        // upper-casing the request applied, together with the rebuilt ticket
                        // number. The result must parse as JSON carrying QRCode and QRVersion.
                        String dData = Decryption.WSDecrypt(json.getString(
                                "encrypted")
                                        .substring(5,
                                                json.getString("encrypted").indexOf("#")),
                                mobileno.getText().toString(), UtsNo);
                        System.out.println("data" + dData);
                        JSONObject ticketJson = new JSONObject(dData);

                        // This check makes ticket_count count distinct ticket numbers: checking
                        // the same number again adds no row and leaves the counter unchanged,
                        // because the HISTORY lookup ignores case.
                        if (db.getHistoryTableCountByUtsNo(UtsNo) == 0) {
                            db.insertHistoryTable(UtsNo);
                            // Add ticket count from server in preferences
                            SharedPreferences sharedpreferencesTicketCount = getSharedPreferences(
                                    "prefs_ticket_count", Context.MODE_PRIVATE);
                            Editor editorTicketCount = sharedpreferencesTicketCount
                                    .edit();
                            editorTicketCount.putInt("ticket_count",
                                    sharedpreferencesTicketCount.getInt(
                                            "ticket_count", 0) + 1);
                            editorTicketCount.commit();
                        }

                        // getkey only finds a key stored today for this QR version, and it returns
                        // null when there is none.
                        String decval = Decryption.QRDecrypt(
                                ticketJson.getString("QRCode"),
                                db.getkey(ticketJson.getString("QRVersion")));
                        System.out.println("qr decrypt" + decval);
                        JSONObject qrJson = null;
                        // A QR payload that is not JSON shows the parser message as a toast and
                        // returns, leaving this screen open with no dialog.
                        try {
                            qrJson = new JSONObject(decval);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),
                                    e.getLocalizedMessage(), Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        // Unlike ByBookingId, this screen is not finished here, so it stays behind
                        // whichever details screen opens.
                        Intent i = null;
                        // The value is trimmed before comparing, so a padded M still matches. P
                        // opens the QR ticket screen with the QR JSON; M, Q, H, Y, W or F open
                        // STInfo_QRcode with the ticket JSON dData instead; any other type opens
                        // the barcode screen with the QR JSON. A missing tktType throws
                        // JSONException.
                        if (qrJson.getString("tktType").trim().equals("P")) {
                            i = new Intent(ByUtsno.this,
                                    Pft_Ticket_info_with_QRCode.class);
                            i.putExtra("result", decval);
                            i.putExtra("from_server", "1");

                            startActivity(i);
                        } else if (qrJson.getString("tktType").trim()
                                .equals("M")
                                || qrJson.getString("tktType").trim()
                                .equals("Q")
                                || qrJson.getString("tktType").trim()
                                .equals("H")
                                || qrJson.getString("tktType").trim()
                                .equals("Y")
                                || qrJson.getString("tktType").trim()
                                .equals("W")
                                || qrJson.getString("tktType").trim()
                                .equals("F")) {
                            i = new Intent(ByUtsno.this, STInfo_QRcode.class);
                            i.putExtra("result", dData);
                            i.putExtra("from_server", "1");
                            startActivity(i);
                        } else {
                            i = new Intent(ByUtsno.this,
                                    Tkt_Info_withbarcode.class);
                            i.putExtra("result", decval);
                            i.putExtra("from_server", "1");
                            startActivity(i);
                        }
                    } else {
                        // A rejected ticket leaves the screen open for another attempt; history
                        // and ticket_count stay untouched for it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                ByUtsno.this);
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
                    // Missing keys in the response, the ticket JSON or the QR JSON end here, as
                    // does a response or ticket body that is not JSON. OK closes the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ByUtsno.this);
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
                    // Catches everything else, including a malformed encrypted field and any
                    // exception thrown by the decryption calls.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ByUtsno.this);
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
                // Reached after any POST failure. The date and server_count preferences have
                // already been updated by this point.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ByUtsno.this);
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
