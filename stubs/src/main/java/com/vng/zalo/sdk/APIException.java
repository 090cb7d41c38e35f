// Stand-in for com.vng.zalo.sdk.APIException of the Zalo Java SDK (vendor jar, not served by any
// registry): the error a Zalo API request ends in.
package com.vng.zalo.sdk;

public class APIException extends Exception {

	private static final long serialVersionUID = 1L;

	public APIException(String message) {
		super(message);
	}
}
