package com.inet.xportal.module.web.translate;

/**
 * Process-wide settings of the Google translation service: API key and the referrer sent with
 * each request.
 */
public final class GoogleAPI {

	private static volatile String key;
	private static volatile String httpReferrer;

	private GoogleAPI() {
	}

	public static void setKey(String pKey) {
		key = pKey;
	}

	public static String getKey() {
		return key;
	}

	public static void setHttpReferrer(String pReferrer) {
		httpReferrer = pReferrer;
	}

	public static String getHttpReferrer() {
		return httpReferrer;
	}
}
