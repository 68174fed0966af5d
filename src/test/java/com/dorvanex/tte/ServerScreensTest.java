/*
 * Drives the network screens end to end under Robolectric against the HTTPS service at
 * Variable.URL. Each check types into fields and clicks. It then polls the main looper until the
 * AsyncTask's progress dialog closes, and reads the latest alert or the next started Intent.
 * Static fields in Variable, the stored preferences and the database carry over between calls
 * within a test, so login runs first where a session is needed. The at helper swaps Variable.URL
 * only for the span of one check.
 */
package com.dorvanex.tte;

import static com.dorvanex.tte.TicketScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens that talk to the ticket web service, against its stand-in
 * (stubs/TicketService.java), which the README's test command starts on https://localhost:8443/.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

	/**
	 * Credentials the service accepts, shared by several tests.
	 */
	static final String EXAMINER = "9000000001", PASSWORD = "tte12345";

	@Before
	public void grantPhoneState() {
		// Login reads the device id from TelephonyManager, which needs READ_PHONE_STATE, so it is
		// granted before every test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** Waits for the AsyncTask's answer: its progress dialog closes. */
	static void awaitAnswer() throws InterruptedException {
		// Must run right after the click: the latest dialog is then the progress dialog that
		// onPreExecute showed.
		Dialog progress = ShadowDialog.getLatestDialog();
		// At most 400 rounds of 50 ms, about 20 seconds; idling the main looper each round lets
		// onPostExecute run and dismiss the dialog.
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer in time", !progress.isShowing());
	}

	static void clickAndAwait(Activity screen, int button) throws InterruptedException {
		screen.findViewById(button).performClick();
		awaitAnswer();
	}

	static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when the latest alert is already closed, so a message left from an earlier
		// step is not taken for a new one.
		return alert.isShowing() ? shadowOf(alert).getMessage().toString() : null;
	}

	static <T extends Activity> T next(Activity screen, Class<T> expected) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// Fails when no screen was started, naming any alert that is showing, since that alert
		// usually says why.
		assertNotNull("no screen opened; alert: " + alertMessage(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Builds the expected screen from the very Intent that was started, so its extras reach
		// it.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs a check with the app pointed at another server. */
	static void at(String url, Callable<?> check) throws Exception {
		// Restored in finally, so a failing check does not leave later tests pointed at the other
		// server.
		String saved = Variable.URL;
		Variable.URL = url;
		try {
			check.call();
		} finally {
			Variable.URL = saved;
		}
	}

	/**
	 * Runs a check against a second HTTPS server on this machine, with the stand-in's certificate,
	 * whose every reply is 200 with an empty body: its screen shows a connection error and opens
	 * nothing.
	 */
	static void anEmptyReplyIsAConnectionError(Callable<Activity> check) throws Exception {
		// Loads stubs/localhost.p12 so this server presents that certificate; null trust managers
		// leave the defaults.
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port, read back below through
		// getAddress().getPort().
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			// A length of -1 sends the 200 headers with no body at all.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			// Whatever screen the check returns must show the connection-error alert and have
			// started nothing.
			at("https://localhost:" + server.getAddress().getPort() + "/", () -> {
				Activity screen = check.call();
				assertEquals("Error in Connection..", alertMessage());
				assertNull(shadowOf(screen).getNextStartedActivity());
				return null;
			});
		} finally {
			// Stopped with no delay in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	static Login login(String mobile, String password) throws InterruptedException {
		// A fresh Login each time, so its fields start from whatever TTEPREFS holds before being
		// overwritten.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.LMobileNo, mobile);
		type(login, R.id.LPassword, password);
		clickAndAwait(login, R.id.LLogin);
		return login;
	}

	@Test
	public void loginKeepsSessionAndQrKeyAndOpensTheMenuToEveryScreen() throws Exception {
		Login login = login(EXAMINER, PASSWORD);
		MainMenu menu = next(login, MainMenu.class);
		assertEquals(EXAMINER, Variable.mobileno);
		// The test expects a 32-character session id from the service.
		assertEquals(32, Variable.sessionid.length());
		// The login reply's QR version, here 7, is the key it is stored under.
		assertEquals("QRKEY_2026_00007", new AndDb(login).getkey("7"));

		int[] buttons = {R.id.menu_by_utsno, R.id.menu_by_booking_id, R.id.menu_color_check, R.id.menu_change_pass};
		Class<?>[] screens = {ByUtsno.class, ByBookingId.class, ColorCheck.class, ChangePass.class};
		// buttons and screens are parallel arrays: clicking buttons[i] must start screens[i].
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}

		// A new Login shows the credentials that the successful login saved in TTEPREFS.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(EXAMINER, text(again, R.id.LMobileNo));
		assertEquals(PASSWORD, text(again, R.id.LPassword));
	}

	@Test
	public void loginRefusesAWrongPasswordAndEmptyFields() throws Exception {
		Login login = login(EXAMINER, "wrong-one");
		// The service's refusal text is shown as is, and no screen opens.
		assertEquals("Invalid mobile no or password", alertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());

		// With an empty field the click is refused locally and no request is made, so there is
		// nothing to await.
		type(login, R.id.LPassword, "");
		login.findViewById(R.id.LLogin).performClick();
		assertEquals("Please provide required inputs..", alertMessage());
	}

	static ByUtsno checkUtsNo(String mobile, String utsNo) throws InterruptedException {
		ByUtsno screen = Robolectric.buildActivity(ByUtsno.class).setup().get();
		// The ids are used as they stand: the first field takes the mobile number, the second the
		// UTS number.
		type(screen, R.id.et_from_date, mobile);
		type(screen, R.id.et_to_date, utsNo);
		clickAndAwait(screen, R.id.UCheckTicket);
		return screen;
	}

	@Test
	public void byUtsNoOpensEachTicketTypeOnItsOwnScreen() throws Exception {
		next(login(EXAMINER, PASSWORD), MainMenu.class);

		// The UTS number is typed in lower case but shown as X0PF123456.
		Pft_Ticket_info_with_QRCode platform = next(checkUtsNo("9811111111", "x0pf123456"),
				Pft_Ticket_info_with_QRCode.class);
		assertEquals("Server Ticket", text(platform, R.id.txtHeading));
		assertEquals("UTS NO: X0PF123456", text(platform, R.id.ti_bc_utsno));
		assertEquals("NEW DELHI (NDLS)", text(platform, R.id.ti_bc_Src_Stn));

		STInfo_QRcode season = next(checkUtsNo("9822222222", "X0ST654321"), STInfo_QRcode.class);
		assertEquals("Ms. ANITA RAO", text(season, R.id.ti_name));
		assertEquals("MONTHLY", text(season, R.id.ti_bc_duration));

		Tkt_Info_withbarcode journey = next(checkUtsNo("9833333333", "X0JR777888"), Tkt_Info_withbarcode.class);
		assertEquals("LONAVALA (LNL)", text(journey, R.id.ti_bc_Dstn_Stn));
		assertEquals("Journey to commence within 3 hours", text(journey, R.id.ti_bc_jco_detail));

		// After three different tickets, the platform ticket is in the history once and both
		// counters stand at 3.
		assertEquals(1, new AndDb(journey).getHistoryTableCountByUtsNo("X0PF123456"));
		assertEquals(3, journey.getSharedPreferences("prefs_ticket_count", 0).getInt("ticket_count", 0));
		assertEquals(3, journey.getSharedPreferences("prefs_server_count", 0).getInt("server_count", 0));

		// An unknown UTS number brings the service's message and opens nothing.
		ByUtsno unknown = checkUtsNo("9811111111", "X0ZZ000000");
		assertEquals("No ticket of UTS no X0ZZ000000 for mobile no 9811111111", alertMessage());
		assertNull(shadowOf(unknown).getNextStartedActivity());

		// The same lookup against a server that answers with an empty body.
		anEmptyReplyIsAConnectionError(() -> checkUtsNo("9833333333", "X0JR777888"));
	}

	static ByBookingId checkBooking() throws InterruptedException {
		ByBookingId screen = Robolectric.buildActivity(ByBookingId.class).setup().get();
		type(screen, R.id.BMobileNo, "9844444444");
		type(screen, R.id.BBookingid, "BK2026A1");
		clickAndAwait(screen, R.id.BCheckTicket);
		return screen;
	}

	@Test
	public void byBookingIdOpensTheBookingTicket() throws Exception {
		Tkt_Info_Ircode ticket = next(checkBooking(), Tkt_Info_Ircode.class);
		assertEquals("Uts No: X0BK000111", text(ticket, R.id.ti_utsno));
		assertEquals("KALYAN JN (KYN)", text(ticket, R.id.ti_Dstn_Stn));
		assertEquals("Booking id: BK2026A1", text(ticket, R.id.ti_bookid));

		// checkBooking fits Callable<Activity> because it takes no arguments and returns an
		// Activity subtype.
		anEmptyReplyIsAConnectionError(ServerScreensTest::checkBooking);
	}

	@Test
	public void colorCheckPaintsTheColoursOfThreeDays() throws Exception {
		ColorCheck screen = Robolectric.buildActivity(ColorCheck.class).setup().get();
		// ColorCheck sends its request on creation, so the wait starts without a click.
		awaitAnswer();
		AndDb days = new AndDb(screen);
		int[] dates = {R.id.TextView01, R.id.TextView02, R.id.TextView03};
		int[] colours = {R.id.textView2, R.id.textView3, R.id.textView4};
		// For 0, 1 and 2 days back, getDate gives year-month-day, which the screen shows as
		// day-month-year.
		for (int back = 0; back < 3; back++) {
			String[] ymd = days.getDate(-back).split("-");
			assertEquals(ymd[2] + "-" + ymd[1] + "-" + ymd[0], text(screen, dates[back]));
			int colour = ((ColorDrawable) screen.findViewById(colours[back]).getBackground()).getColor();
			// Only the alpha byte is checked, so any opaque colour from the service passes.
			assertEquals(0xFF000000, colour & 0xFF000000);
		}
	}

	static ChangePass changePassword(String old, String new1, String new2) throws InterruptedException {
		ChangePass screen = Robolectric.buildActivity(ChangePass.class).setup().get();
		type(screen, R.id.Enq_OLDPASS, old);
		type(screen, R.id.Enq_NEWPASS, new1);
		type(screen, R.id.Enq_NEWPASS1, new2);
		screen.findViewById(R.id.Enq_CHANGEPASS).performClick();
		// the input checks answer at once; a request shows its progress dialog
		if (ShadowDialog.getLatestDialog() instanceof ProgressDialog) {
			awaitAnswer();
		}
		return screen;
	}

	@Test
	public void changePasswordChecksItsInputsThenChangesItOnTheServer() throws Exception {
		// A second examiner, so changing its password cannot break the other tests' logins.
		next(login("9000000002", "tte67890"), MainMenu.class);
		// These three fail the screen's own input checks, so no progress dialog appears and no
		// request is sent.
		changePassword("", "abcd", "abcd");
		assertEquals("Please provide required inputs..", alertMessage());
		changePassword("tte67890", "abc", "abc");
		assertEquals("Password length cannot be less then 4 character", alertMessage());
		changePassword("tte67890", "abcd", "abce");
		assertEquals("New Password and re-entered new password should be same", alertMessage());

		// Valid inputs with the wrong old password reach the service, which refuses them.
		changePassword("not-mine", "newpass1", "newpass1");
		assertEquals("Old password is not correct", alertMessage());

		ChangePass changed = changePassword("tte67890", "newpass1", "newpass1");
		assertEquals("Password Changed Successfully..", alertMessage());
		// After the change the stored preferences are empty, and the old password no longer logs
		// in.
		assertTrue(changed.getSharedPreferences("TTEPREFS", 0).getAll().isEmpty());
		assertNull(shadowOf(login("9000000002", "tte67890")).getNextStartedActivity());
		next(login("9000000002", "newpass1"), MainMenu.class);
		// Changes the password back so the next run against the same service starts from tte67890
		// again.
		changePassword("newpass1", "tte67890", "tte67890");
		assertEquals("Password Changed Successfully..", alertMessage());
	}

	@Test
	public void anExpiredSessionSendsChangePasswordToLogin() throws Exception {
		next(login(EXAMINER, PASSWORD), MainMenu.class);
		// A session id the service does not recognise.
		Variable.sessionid = "expired";
		ChangePass screen = changePassword(PASSWORD, "whatever", "whatever");
		assertEquals("Session Expired..Please Login Again..", alertMessage());
		// Clicking the alert's OK button must start Login; the looper is idled so the click's work
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// a later request that gets no answer at all is a connection error, not another expiry
		at("https://localhost:1/", () -> changePassword(PASSWORD, "whatever", "whatever"));
		assertEquals("Error in connection.please try again later..", alertMessage());
	}

	static Tkt_info_PaperTicket checkPaper(String record) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Tkt_info_PaperTicket.class)
				.putExtra("decval", record);
		// Starts the paper-ticket screen with a '#'-separated barcode record, as a scan would,
		// then presses its check button.
		Tkt_info_PaperTicket screen = Robolectric.buildActivity(Tkt_info_PaperTicket.class, intent).setup().get();
		clickAndAwait(screen, R.id.ti_paper_bc_chk);
		return screen;
	}

	@Test
	public void paperTicketCheckOpensTheServersRecord() throws Exception {
		next(login(EXAMINER, PASSWORD), MainMenu.class);
		Tkt_info_PaperTicket screen = checkPaper(
				"JR#X0PT102030#41234567#45#NDLS#AGC#1#0#J#E#II#17/12/2026#10:05#NONE#195#N#1#3");
		// The server's record opens on its own screen, with the stock number from the record and
		// no check button.
		Tkt_info_PaperTicket_chk_from_server server = next(screen, Tkt_info_PaperTicket_chk_from_server.class);
		assertEquals("From Server", text(server, R.id.ti_paper_bc_header));
		assertEquals("STOCK NO: 41234567", text(server, R.id.ti_paper_bc_stock));
		assertEquals("AGC", text(server, R.id.ti_paper_bc_Dstn_Stn));
		assertTrue(server.findViewById(R.id.ti_paper_bc_chk).getVisibility() != View.VISIBLE);

		// The same record with a different stock number: the service has no match and no screen
		// opens.
		Tkt_info_PaperTicket unknown = checkPaper(
				"JR#X0PT102030#49999999#45#NDLS#AGC#1#0#J#E#II#17/12/2026#10:05#NONE#195#N#1#3");
		assertEquals("No paper ticket of UTS no X0PT102030 and stock no 49999999", alertMessage());
		assertNull(shadowOf(unknown).getNextStartedActivity());
	}
}
