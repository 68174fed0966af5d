/*
 * Opens each ticket screen directly from an Intent and checks the shown fields, colours, hidden
 * rows and the Intents its buttons start. Each Intent carries the ticket as JSON in "result" or as
 * a '#'-separated record in "decval". Helpers build the JSON from key/value arrays and mark a
 * ticket as coming from the server with the from_server extra. Others read a view's text or
 * visibility. Screens record tickets in AndDb and the count preferences, which the journey test
 * checks.
 */
package com.dorvanex.tte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ticket screens, started from their Intents as a scanner or ByUtsno starts them. */
@RunWith(RobolectricTestRunner.class)
public class TicketScreensTest {

	/**
	 * Every GST field empty, for tickets that carry none; json merges it after the ticket's own
	 * fields.
	 */
	static final String[] NO_GST = {"GstSac", "", "IRGstIN", "", "GstBreak1", "", "GstBreak2", "",
			"serviceTax", "", "psgnGstIn", ""};

	/**
	 * Each array is read as key, value pairs; a later array replaces earlier values of the same
	 * key, as put does, so overrides go last. An odd-length array throws.
	 */
	static String json(String[]... pairs) throws Exception {
		JSONObject json = new JSONObject();
		for (String[] list : pairs)
			for (int i = 0; i < list.length; i += 2)
				json.put(list[i], list[i + 1]);
		return json.toString();
	}

	/**
	 * Adds the ticket under the given extra name, plus from_server set to "1" when fromServer
	 * holds; setup then creates, starts and resumes the screen.
	 */
	static <T extends Activity> T open(Class<T> screen, String extra, String value, boolean fromServer) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
		if (fromServer)
			intent.putExtra("from_server", "1");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Visible only; INVISIBLE and GONE both count as not shown.
	 */
	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void platformTicketShowsItsFieldsAndGstAndChecksOnServer() throws Exception {
		String platform = json(new String[] {"tktType", "P", "utsno", "X0PF123456", "mob", "9811111111", "tktColor", "#FFF3C4",
				"cashReceived", "10", "source", "NEW DELHI", "adult", "2", "txnTime", "17/12/2026 09:15",
				"secretNo", "AB12", "GstSac", "SAC: 996411", "IRGstIN", "IR GSTIN: 07AAAGR0001A1ZX",
				"GstBreak1", "CGST: 0.25", "GstBreak2", "SGST: 0.25", "serviceTax", "GST: 0.50", "psgnGstIn", ""});
		// A scanned platform ticket: no from_server extra.
		Pft_Ticket_info_with_QRCode screen = open(Pft_Ticket_info_with_QRCode.class, "result", platform, false);
		assertEquals("PLATFORM", text(screen, R.id.ti_bc_tkttype));
		// The fare comes from cashReceived, framed with Rs. and /.
		assertEquals("Rs. 10 /.", text(screen, R.id.ti_bc_fare));
		assertEquals("UTS NO: X0PF123456", text(screen, R.id.ti_bc_utsno));
		assertEquals("No. of person(s): 2", text(screen, R.id.ti_bc_No_Of_Adult));
		// Only the date part of txnTime is shown.
		assertEquals("17/12/2026", text(screen, R.id.ti_bc_date));
		assertEquals("Sample Transit Unreserved Ticketing", text(screen, R.id.txtHeading));
		assertEquals("Sample Transit Office (STO)", text(screen, R.id.txtFooter));
		// tktColor is parsed into the background, opaque, so #FFF3C4 reads back as 0xFFFFF3C4.
		assertEquals(0xFFFFF3C4, ((ColorDrawable) screen.findViewById(R.id.ti_bc_ll_platform).getBackground()).getColor());
		// both breaks: each row shows its own line, an empty passenger GSTIN is hidden
		assertEquals("SGST: 0.25", text(screen, R.id.gst_s_u_gst));
		// The total row puts Total before the serviceTax text.
		assertEquals("Total GST: 0.50", text(screen, R.id.gst_tgst));
		assertTrue(shown(screen, R.id.gst_layout_ircode));
		assertTrue(!shown(screen, R.id.gst_psngstin));

		// Checking on the server starts ByUtsno with the UTS and mobile numbers as extras and
		// finishes this screen.
		screen.findViewById(R.id.pf_checkserver).performClick();
		Intent check = shadowOf(screen).getNextStartedActivity();
		assertEquals(ByUtsno.class.getName(), check.getComponent().getClassName());
		assertEquals("X0PF123456", check.getStringExtra("utsnumber"));
		assertEquals("9811111111", check.getStringExtra("MobileNo"));
		assertTrue(screen.isFinishing());

		// ByUtsno built from that Intent fills its two fields from the extras.
		ByUtsno byUtsno = Robolectric.buildActivity(ByUtsno.class, check).setup().get();
		assertEquals("9811111111", text(byUtsno, R.id.et_from_date));
		assertEquals("X0PF123456", text(byUtsno, R.id.et_to_date));
	}

	@Test
	public void seasonTicketFromServerShowsDurationColoursAndMovesTheSingleBreakTotalUp() throws Exception {
		String season = json(new String[] {"tktType", "M", "utsno", "X0ST654321", "mob", "9822222222",
				"tktColor", "#D6EAF8", "stTypeColor", "#1E8449", "cashReceived", "345", "name", "ANITA RAO",
				"sex", "F", "age", "29", "icardNo", "ID4455", "source", "THANE", "destination", "DADAR",
				"via", "KURLA", "distance", "42", "classCode", "II", "trainType", "O", "validFrom", "01/12/2026",
				"validUpto", "31/12/2026", "txnTime", "01/12/2026 08:00", "secretNo", "CD34",
				"GstSac", "SAC: 996411", "IRGstIN", "", "GstBreak1", "IGST: 16.43", "GstBreak2", "",
				"serviceTax", "GST: 16.43", "psgnGstIn", "Passenger GSTIN: 29ABCDE1234F1Z5"});
		// From the server: the heading changes and the check-server button is hidden.
		STInfo_QRcode screen = open(STInfo_QRcode.class, "result", season, true);
		assertEquals("Server Ticket", text(screen, R.id.txtHeading));
		assertTrue(!shown(screen, R.id.season_checkserver));
		// sex F gives the Ms. prefix.
		assertEquals("Ms. ANITA RAO", text(screen, R.id.ti_name));
		assertEquals("345/-", text(screen, R.id.ti_bc_fareData));
		// Codes are spelled out: class II as SECOND, train type O as ORDINARY, ticket type M as
		// MONTHLY.
		assertEquals("SECOND", text(screen, R.id.ti_classData));
		assertEquals("ORDINARY", text(screen, R.id.ti_trainTypeData));
		assertEquals("42 km", text(screen, R.id.ti_bc_distanceData));
		assertEquals("MONTHLY", text(screen, R.id.ti_bc_duration));
		assertEquals("MONTHLY", text(screen, R.id.ti_bc_duration_top));
		// stTypeColor paints both the duration label and the via icon's shape.
		assertEquals(0xFF1E8449, ((ColorDrawable) screen.findViewById(R.id.ti_bc_duration_top).getBackground()).getColor());
		GradientDrawable icon = (GradientDrawable) screen.findViewById(R.id.via_icon).getBackground();
		assertEquals(0xFF1E8449, icon.getColor().getDefaultColor());
		// one break: the total moves up a row and the passenger GSTIN takes the total's row
		assertEquals("IGST: 16.43", text(screen, R.id.gst_cgst));
		assertEquals("Total GST: 16.43", text(screen, R.id.gst_s_u_gst));
		assertTrue(shown(screen, R.id.gst_s_u_gst));
		assertEquals("Passenger GSTIN: 29ABCDE1234F1Z5", text(screen, R.id.gst_tgst));
		assertTrue(!shown(screen, R.id.gst_psngstin));
		// With an empty IRGstIN its row is hidden.
		assertTrue(!shown(screen, R.id.gst_ir_code));

		// The call button dials the ticket's mobile number with ACTION_CALL.
		screen.findViewById(R.id.season_callcheck).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9822222222", call.getDataString());
	}

	/**
	 * A journey ticket used as the base; later arrays passed to json override its fields.
	 */
	static final String[] JOURNEY = {"tktType", "J", "utsno", "X0JR777888", "mob", "9833333333",
			"tktColor", "#FADBD8", "cashReceived", "35", "source", "PUNE", "destination", "LONAVALA",
			"via", "SHIVAJINAGAR", "adult", "1", "child", "1", "classCode", "II", "trainType", "S",
			"distance", "64", "txnTime", "17/12/2026 07:45", "secretNo", "EF56",
			"jrnyCommString", "Journey to commence within 3 hours", "returnJrnyValdty", ""};

	@Test
	public void journeyTicketHidesAnEmptyGstBlockAndCountsItsUtsNumberOnce() throws Exception {
		String journey = json(JOURNEY, NO_GST);
		Tkt_Info_withbarcode screen = open(Tkt_Info_withbarcode.class, "result", journey, false);
		// Without from_server the default heading stays.
		assertEquals("IR UNRESERVED TICKETING", text(screen, R.id.txtHeading));
		assertEquals("Journey", text(screen, R.id.ti_bc_tkttype));
		// Class and train type show name and code: II as Second, S as Superfast.
		assertEquals("CLASS: Second (II)", text(screen, R.id.ti_bc_class));
		assertEquals("TRAIN TYPE: Superfast (S)", text(screen, R.id.ti_bc_traintype));
		assertEquals("SHIVAJINAGAR", text(screen, R.id.ti_bc_Via));
		assertEquals("KM: 64", text(screen, R.id.ti_bc_dis));
		assertEquals("Journey to commence within 3 hours", text(screen, R.id.ti_bc_jco_detail));
		// Every GST field empty hides the whole GST block, while the check button stays shown.
		assertTrue(!shown(screen, R.id.gst_layout_ircode));
		assertTrue(shown(screen, R.id.ti_bc_chk));

		screen.findViewById(R.id.ti_bc_call_chk).performClick();
		assertEquals("tel:9833333333", shadowOf(screen).getNextStartedActivity().getDataString());

		// Opening the ticket records its UTS number in the history, sets ticket_count to 1 and
		// stores getDateToSend(0) as date_check.
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(1, new AndDb(context).getHistoryTableCountByUtsNo("X0JR777888"));
		assertEquals(1, context.getSharedPreferences("prefs_ticket_count", 0).getInt("ticket_count", 0));
		assertEquals(new AndDb(context).getDateToSend(0),
				context.getSharedPreferences("prefs_date_ticket", 0).getString("date_check", null));
		// Opening the same ticket again changes neither the history nor the count.
		open(Tkt_Info_withbarcode.class, "result", journey, false);
		assertEquals(1, new AndDb(context).getHistoryTableCountByUtsNo("X0JR777888"));
		assertEquals(1, context.getSharedPreferences("prefs_ticket_count", 0).getInt("ticket_count", 0));
	}

	@Test
	public void journeyTicketShowsItsViaRowByTheViaValueNotTheChildCount() throws Exception {
		// Via present with child empty: the via row is shown.
		Tkt_Info_withbarcode noChild = open(Tkt_Info_withbarcode.class, "result",
				json(JOURNEY, NO_GST, new String[] {"via", "KURLA", "child", ""}), false);
		assertTrue(shown(noChild, R.id.ti_bc_Via));
		assertEquals("KURLA", text(noChild, R.id.ti_bc_Via));
		// Via empty with one child: the via row is hidden.
		Tkt_Info_withbarcode noVia = open(Tkt_Info_withbarcode.class, "result",
				json(JOURNEY, NO_GST, new String[] {"via", "", "child", "1"}), false);
		assertTrue(!shown(noVia, R.id.ti_bc_Via));
	}

	@Test
	public void aTicketThatIsNotJsonClosesItsScreenWithTheParseError() {
		// A result that is not JSON closes the screen and shows a toast.
		Activity season = open(STInfo_QRcode.class, "result", "not a ticket", false);
		assertTrue(season.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast() != null);
		// With no result extra the journey screen also closes.
		Activity journey = open(Tkt_Info_withbarcode.class, "other", "no result extra", false);
		assertTrue(journey.isFinishing());
	}

	@Test
	public void bookingTicketShowsItsFieldsAndDoneCloses() throws Exception {
		// Booking tickets use their own keys: bookingID, utsNumber, srcName and desName.
		String booking = json(new String[] {"bookingID", "BK2026A1", "utsNumber", "X0BK000111",
				"cashReceived", "60", "srcName", "CSMT", "desName", "KALYAN", "via", "THANE", "adult", "2",
				"child", "0", "classCode", "FC", "tktType", "R", "trainType", "O", "txnTime", "17/12/2026 10:30"});
		Tkt_Info_Ircode screen = open(Tkt_Info_Ircode.class, "result", booking, false);
		assertEquals("Fare: 60", text(screen, R.id.ti_fare));
		assertEquals("Uts No: X0BK000111", text(screen, R.id.ti_utsno));
		assertEquals("KALYAN", text(screen, R.id.ti_Dstn_Stn));
		assertEquals("THANE", text(screen, R.id.ti_Via));
		assertEquals("First Class (FC)", text(screen, R.id.ti_class));
		// tktType R reads as Return, class FC as First Class.
		assertEquals("Journey Type: Return", text(screen, R.id.ti_tkttype));
		assertEquals("Ordinary (O)", text(screen, R.id.ti_traintype));
		assertEquals("Booking id: BK2026A1", text(screen, R.id.ti_bookid));
		// The submit button closes the screen.
		screen.findViewById(R.id.tkt_info_submit).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void paperTicketsOfEachLayoutShowTheirFields() {
		// The record's first field picks the layout; JR, PF, ST and ZE each place their fields
		// differently.
		Tkt_info_PaperTicket jr = open(Tkt_info_PaperTicket.class, "decval",
				"JR#X0PT102030#41234567#45#NDLS#AGC#1#0#J#E#II#17/12/2026#10:05#NONE#195#N#1#3", false);
		assertEquals("From Barcode", text(jr, R.id.ti_paper_bc_header));
		assertEquals("STOCK NO: 41234567", text(jr, R.id.ti_paper_bc_stock));
		// Compared trimmed, so surrounding spaces do not count.
		assertEquals("\u20B9 45 /-", text(jr, R.id.ti_paper_bc_fare).trim());
		assertEquals("AGC", text(jr, R.id.ti_paper_bc_Dstn_Stn));
		assertEquals("Journey", text(jr, R.id.ti_paper_bc_tkttype));
		// Train type E is spelled out as Mail/Express.
		assertEquals("TRAIN TYPE: Mail/Express (E)", text(jr, R.id.ti_paper_bc_traintype));
		assertEquals("JCO:17/12/2026", text(jr, R.id.ti_paper_bc_jco));
		assertTrue(shown(jr, R.id.tv_dest_iv));
		assertTrue(shown(jr, R.id.ti_paper_bc_chk));

		// A blank destination hides the destination icon and a blank class shows as empty text.
		Tkt_info_PaperTicket pf = open(Tkt_info_PaperTicket.class, "decval",
				"PF#X0PT555000#41230000#10#NDLS#    #2#0#P#O#  #17/12/2026#11:00#NONE#2", false);
		assertEquals("Platform", text(pf, R.id.ti_paper_bc_tkttype));
		assertEquals("", text(pf, R.id.ti_paper_bc_class));
		assertTrue(!shown(pf, R.id.tv_dest_iv));

		Tkt_info_PaperTicket st = open(Tkt_info_PaperTicket.class, "decval",
				"ST#X0PT777000#41239999#310#THNA#KRLA#DADR#CSMT#    #    #1#0#M#O#II#01/12/2026#31/12/2026#NONE#ID77#34",
				false);
		// The source row joins the first three station fields; the fourth is the destination.
		assertEquals("THNA / KRLA/DADR", text(st, R.id.ti_paper_bc_Src_Stn));
		assertEquals("CSMT", text(st, R.id.ti_paper_bc_Dstn_Stn));
		assertEquals("Season", text(st, R.id.ti_paper_bc_tkttype));
		// Valid-from and valid-upto dates are joined with a dash.
		assertEquals("01/12/2026 - 31/12/2026", text(st, R.id.tv_from_to));

		// ZE records use an exit layout: person count, UTS ticket number, and date with time.
		Tkt_info_PaperTicket ze = open(Tkt_info_PaperTicket.class, "decval",
				"ZE#X#U#X0PT888000#41238888#20#NDLS#U123456789#3#17/12/2026#12:00#1#2", false);
		assertEquals("Exit", text(ze, R.id.ti_paper_bc_tkttype));
		assertEquals("PERSON: 3", text(ze, R.id.ti_paper_bc_No_Of_Adult));
		assertEquals("UTS Ticket No: U123456789", text(ze, R.id.ti_paper_bc_class));
		assertEquals("17/12/2026   12:00", text(ze, R.id.ti_paper_bc_jco));
		// Exit tickets have no check button, and the screen starts nothing.
		assertTrue(!shown(ze, R.id.ti_paper_bc_chk));
		assertNull(shadowOf(ze).getNextStartedActivity());
	}
}
