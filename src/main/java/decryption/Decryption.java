package decryption;

import android.util.Base64;
import android.util.Log;

import com.dorvanex.tte.Encryption;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * Undoes Encryption: AES/ECB/PKCS5 over Base64 text, keyed as Encryption keys it.
 */
public class Decryption {

	private static String decrypt(String data, Key key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		c.init(Cipher.DECRYPT_MODE, key);
		return new String(c.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}

	/** Undoes Encryption.WSEncrypt, whose key is built from the mobile and UTS numbers. */
	public static String WSDecrypt(String data, String mobileNo, String UTSNumber) {
		String decrypted = "";
		try {
			decrypted = decrypt(data, Encryption.generateKey(mobileNo, UTSNumber));
		} catch (Exception e) {
			Log.d("execption", String.valueOf(e.getLocalizedMessage()));
		}
		return decrypted;
	}

	/** Undoes the QR code's encryption, keyed with the bytes of the day's QR key. */
	public static String QRDecrypt(String data, String key) {
		String decrypted = "";
		try {
			decrypted = decrypt(data, Encryption.generateURLKey(key));
		} catch (Exception e) {
			Log.d("execption", String.valueOf(e.getLocalizedMessage()));
		}
		return decrypted;
	}
}
