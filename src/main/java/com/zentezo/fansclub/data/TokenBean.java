/*
 * Has no setters, so Gson fills the private fields by reflection from JSON keys that match the
 * field names exactly.
 */
package com.zentezo.fansclub.data;

/** The carrier sign-in SDK's token reply, read with Gson. */
public class TokenBean {
	private int resultCode;
	private String token;
	private String resultString;

	public int getResultCode() {
		return resultCode;
	}

	public String getToken() {
		return token;
	}

	public String getResultString() {
		return resultString;
	}
}
