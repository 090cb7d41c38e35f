// Stand-in for com.vng.zalo.sdk.EndPoint of the Zalo Java SDK (vendor jar, not served by any
// registry): names of the Official Account API endpoints callers use.
package com.vng.zalo.sdk;

public final class EndPoint {

	public static final String OA_SEND_MESSAGE = "oa/message";
	public static final String OA_GET_USER_PROFILE = "oa/getprofile";

	private EndPoint() {
	}
}
