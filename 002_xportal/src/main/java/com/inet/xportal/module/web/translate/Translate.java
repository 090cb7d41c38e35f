/*
 * Sends one text at a time to a translation endpoint by HTTP POST and returns the first
 * translation in the JSON answer. The key and optional referrer are read from GoogleAPI's static
 * settings on each call, so they must be set before execute runs. The endpoint URL is fixed per
 * instance.
 */
package com.inet.xportal.module.web.translate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

/**
 * Translates text with the Google Cloud Translation API (v2) using the key and referrer set on
 * {@link GoogleAPI}.
 */
public class Translate {

	/**
	 * Shared instance for the standard endpoint; any other URL needs its own instance.
	 */
	public static final Translate DEFAULT = new Translate("https://translation.googleapis.com/language/translate/v2");

	private final String serviceUrl;

	public Translate(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Returns the translation of text from the source into the target language, or "" when the
	 * service answers without a translation. A missing key or a failed request throws.
	 */
	public String execute(String text, String source, String target) throws IOException {
		if (GoogleAPI.getKey() == null || GoogleAPI.getKey().length() == 0)
			throw new IllegalStateException("Translation key is not set.");
		// Form body with every value URL-encoded. format=text makes the service treat the input as
		// plain text, not HTML.
		String body = "q=" + enc(text) + "&source=" + enc(source) + "&target=" + enc(target) + "&format=text&key="
				+ enc(GoogleAPI.getKey());
		HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (GoogleAPI.getHttpReferrer() != null && GoogleAPI.getHttpReferrer().length() > 0)
				conn.setRequestProperty("Referer", GoogleAPI.getHttpReferrer());
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200 throws before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Translation service answered " + conn.getResponseCode());
			String answer;
			try (InputStream in = conn.getInputStream()) {
				answer = IOUtils.toString(in, StandardCharsets.UTF_8);
			}
			// Walks data, then translations. The opt calls return null instead of throwing, so a
			// missing level falls through to the empty result.
			JSONObject data = JSONObject.fromObject(answer).optJSONObject("data");
			JSONArray translations = data == null ? null : data.optJSONArray("translations");
			if (translations == null || translations.isEmpty())
				return "";
			return translations.getJSONObject(0).optString("translatedText", "");
		} finally {
			// Runs after a normal return, after the early empty return and after every exception.
			conn.disconnect();
		}
	}

	/**
	 * Null becomes "" before encoding; for example "a b&c" encodes to "a+b%26c". The charset-name
	 * overload declares UnsupportedEncodingException, a subclass of IOException, which is why this
	 * method declares IOException.
	 */
	private static String enc(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
