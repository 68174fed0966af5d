/*
 * Checks AndDb's QR key and history tables and the cipher round trips directly, without screens,
 * each test on the Robolectric application context.
 */
package com.dorvanex.tte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;

import decryption.Decryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AndDb's key and history store, and the ciphers that the screens and the service share. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndCipherTest {

	@Test
	public void aQrKeyIsFoundOnTheDayItWasStoredUnderItsVersionOnly() {
		AndDb db = new AndDb(RuntimeEnvironment.getApplication());
		// A key stored today is found under its version only, and getkeydatacheck returns it too;
		// truncate removes it.
		db.AddKey("3", "KEY3_0123456789A");
		assertEquals("KEY3_0123456789A", db.getkey("3"));
		assertNull(db.getkey("4"));
		assertEquals("KEY3_0123456789A", db.getkeydatacheck());
		db.truncate();
		assertNull(db.getkey("3"));
	}

	@Test
	public void historyCountsAUtsNumberOnceWhateverItsCase() {
		AndDb db = new AndDb(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getHistoryTableCountByUtsNo("x0ab123456"));
		// Stored in lower case and found in upper case, so the lookup ignores case.
		db.insertHistoryTable("x0ab123456");
		assertEquals(1, db.getHistoryTableCountByUtsNo("X0AB123456"));
		db.truncateHistoryTable();
		assertEquals(0, db.getHistoryTableCountByUtsNo("X0AB123456"));
	}

	@Test
	public void decryptionUndoesEncryption() throws Exception {
		String ticket = "{\"utsno\":\"X0JR777888\",\"fare\":\"\u20B9 35\"}";
		assertEquals(ticket, Decryption.WSDecrypt(Encryption.WSEncrypt(ticket, "9833333333", "X0JR777888"),
				"9833333333", "X0JR777888"));
		// urlEncrypt's output is URL-encoded, so it is decoded before QRDecrypt.
		String qr = URLDecoder.decode(Encryption.urlEncrypt(ticket, "QRKEY_2026_00007"), "utf-8");
		assertEquals(ticket, Decryption.QRDecrypt(qr, "QRKEY_2026_00007"));
		// Decryption with the wrong key fails inside QRDecrypt, which then returns an empty
		// string.
		assertEquals("", Decryption.QRDecrypt(qr, "ANOTHER_KEY_0000"));
	}

	@Test
	public void encryptionMainPrintsAUrlEncryptedSample() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output and restores it in finally, even if main throws.
		System.setOut(new PrintStream(printed, true, "utf-8"));
		try {
			Encryption.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String sample = URLDecoder.decode(printed.toString("utf-8").trim(), "utf-8");
		// The printed sample must decrypt back to this string with this key.
		assertEquals("9000000000#12:34:45:56#MTKT#12", Decryption.QRDecrypt(sample, "1010101010101010"));
	}
}
