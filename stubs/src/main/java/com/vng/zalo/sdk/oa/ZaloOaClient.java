// Stand-in for com.vng.zalo.sdk.oa.ZaloOaClient of the Zalo Java SDK (a plain stand-in, not the Zalo
// Official Account service): it makes no network calls and answers every request the way the Zalo
// API refuses one, with an APIException, so nothing is sent.
package com.vng.zalo.sdk.oa;

import com.google.gson.JsonObject;
import com.vng.zalo.sdk.APIException;

import java.util.Map;

public class ZaloOaClient {

	public JsonObject excuteRequest(String endPoint, String method, Map<String, Object> params, JsonObject body)
			throws APIException {
		throw new APIException("No Zalo OA service in this build: " + method + " " + endPoint + " refused.");
	}
}
