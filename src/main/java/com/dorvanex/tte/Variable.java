package com.dorvanex.tte;

/**
 * Values shared by the screens. URL is the ticket web service's base; mobileno and sessionid are
 * set by Login.
 */
public class Variable {
	public static String URL = "https://localhost:8443/";
	public static String mobileno;
	public static String sessionid;
}
