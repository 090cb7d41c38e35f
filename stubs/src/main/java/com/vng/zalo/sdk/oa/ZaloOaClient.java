// Stand-in for com.vng.zalo.sdk.oa.ZaloOaClient of the Zalo Java SDK (vendor jar, not served by any
// registry; a plain stand-in, not the Zalo Official Account service): it sends the request to the OA
// API at the address of the system property zalo.openapi.url (default https://openapi.zalo.me/v2.0/),
// the parameters in the query (a JSON value as its text), a POST body as JSON, and gives back the JSON
// answer. A failed call, or an answer that is not JSON, ends in an APIException.
package com.vng.zalo.sdk.oa;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vng.zalo.sdk.APIException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ZaloOaClient {

	public JsonObject excuteRequest(String endPoint, String method, Map<String, Object> params, JsonObject body)
			throws APIException {
		String query = "";
		try {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				query += (query.isEmpty() ? "?" : "&") + param.getKey() + "="
						+ URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(
					System.getProperty("zalo.openapi.url", "https://openapi.zalo.me/v2.0/") + endPoint + query).openConnection();
			conn.setRequestMethod(method);
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
				}
			}
			if (conn.getResponseCode() >= 400) {
				throw new APIException("Zalo OA " + method + " " + endPoint + " answered " + conn.getResponseCode());
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					answer.write(buf, 0, n);
				}
			}
			return new JsonParser().parse(new String(answer.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (APIException e) {
			throw e;
		} catch (Exception e) {
			throw new APIException("Zalo OA " + method + " " + endPoint + " failed: " + e);
		}
	}
}
