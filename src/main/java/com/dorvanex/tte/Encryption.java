/*
 * Turns text into Base64-encoded AES ciphertext. The key is either derived from a mobile and UTS
 * number pair or taken directly from a supplied string. WSEncrypt and urlEncrypt wrap the private
 * encrypt, catch its exceptions and return an empty string on failure; urlEncrypt also URL-encodes
 * the result for use in a query string.
 */
package com.dorvanex.tte;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
	private static final int WSENCRYPT = 1;
	private static final int URLENCRYPT = 2;
	private static String encrypt(String Data,String mobileNo,String UTSNumber,int type,String keyValue) throws Exception {
	    Key key=null;
		if(type==WSENCRYPT)
			key = generateKey(mobileNo,UTSNumber);
		else if(type==URLENCRYPT)
			key = generateURLKey(keyValue);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		c.init(Cipher.ENCRYPT_MODE, key);
		// Base64.DEFAULT can add line breaks and a trailing newline. As an example, 16 input bytes
		// pad to 32 cipher bytes, giving 44 Base64 characters.
		byte[] encodedByte = Base64.encode(c.doFinal(Data.getBytes("UTF-8")), Base64.DEFAULT);
		return new String(encodedByte);
	} 

	// Key is built from parts of the mobile and UTS numbers, lower-cased
	public static Key generateKey(String mobileNo,String UTSNumber) throws Exception {
		if(mobileNo==null || UTSNumber == null)
			System.out.println("null");
		// Both inputs need at least 10 characters, or substring throws. The pieces add up to 32
		// characters (1+5+3+5+5+2+5+1+5), a 256-bit key for ASCII input.
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append("c")
		.append(mobileNo.substring(0, 5))
		.append("UTS")
		.append(UTSNumber.substring(5, 10))
		.append(mobileNo.substring(5, 10))
		.append("ri")
		.append(UTSNumber.substring(0, 5))
		.append("s")
		.append(71986);
		byte[] keyValue = keyBuilder.toString().toLowerCase().getBytes();
		return new SecretKeySpec(keyValue, "AES");
	}
	
	/**
	 * The string's bytes are used directly as the key, so they must number 16, 24 or 32. For
	 * example, "1010101010101010" gives 16 bytes, an AES-128 key; other lengths make Cipher.init
	 * throw.
	 */
	public static Key generateURLKey(String key) throws Exception {
		byte[] keyValue = key.getBytes();
		return new SecretKeySpec(keyValue , "AES");
	}

	public static void main(String arg[]){
		String via="0";
		String dataToEncrypt="9000000000#12:34:45:56#MTKT#1#MAS#AVD#"+via+"#2012196348#O#J#II#10/07/2014#1#0#0#0#15#RWALLET";
		String bookingData="9000000000#12:34:45:56#MTKT#1#MAS#AVD#"+via+"#2012196348#O#J#II#10/07/2014#1#0#0#0";
		String rechargeHistiry = "9000000000#12:34:45:56#MTKT"+"#12";
		String encrypedValue = urlEncrypt(rechargeHistiry, "1010101010101010");
		System.out.println(encrypedValue);
	}

	public static String WSEncrypt(String data,String mobileNo,String UTSNumber) {
		String encrypted="";
		try {
			encrypted = encrypt(data,mobileNo,UTSNumber,WSENCRYPT,""); 
		} catch (Exception e) {
	        Log.d("execption", e.getLocalizedMessage());
		}
		return encrypted;
	}

	public static String urlEncrypt(String data,String key) {
		String encrypted = "";
		String encoded = "";
		try {
			encrypted = encrypt(data,"","",URLENCRYPT,key);
		}
		catch (Exception e) {
	        Log.d("execption", e.getLocalizedMessage());
		}
		try {
			// Percent-encodes '+', '/', '=' and newlines. An empty string from a failed encryption
			// stays empty.
			encoded = URLEncoder.encode(encrypted,"utf-8");
		} catch (UnsupportedEncodingException e) {
	        Log.d("execption",e.getLocalizedMessage());
			e.printStackTrace();
		}
		return encoded;
	}
	
}
