/*
 * Request helpers: URL-encoding with %20 for spaces, shortening text at word boundaries, and an
 * MD5 signature check. requestEncryptBuilder joins fixed labels with the caller's values and
 * hashes them; requestMatched reads the timestamp and expected hash from a request map, rebuilds
 * the digest through requestEncryptBuilder and compares the two.
 */
package com.inet.xportal.protocol.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestSecuredUtil {

	private static final Logger logger = LoggerFactory
			.getLogger(RequestSecuredUtil.class);
	public static final String BLANK = "%20";
	public static String DELIMITERS = ",./<>?:;{}[]|!~#$%&*()_+-= ";

	/**
	 * Null or empty input, or any encoding failure, returns the input unchanged; URLEncoder emits
	 * "+" for spaces, rewritten here as %20.
	 */
	public static String encode(String str, String encoding) {
		if (!StringUtils.hasLength(str)) {
			return str;
		}

		try {
			return URLEncoder.encode(str, encoding).replace("+", BLANK);
		} catch (Throwable th) {
		}
		return str;
	}

	public static String truncate(String content, int size) {
		if (content.length() <= size) {
			return content;
		}

		// Example: "hello world foo" with size 12 has word lengths 5, 5, 3; len goes 6, then 12,
		// then 15 would exceed 12, so the result is the first 11 characters plus "...", "hello
		// world...".
		int len = 0;
		for (String token : StringUtils.tokenizeToStringArray(content,
				DELIMITERS)) {
			int currentWordLens = token.trim().length();
			if ((len + currentWordLens) > size) {
				break;
			}

			len += currentWordLens + 1; // add blank character lens
		}

		return content.substring(0, Math.max(len - 1, 0)) + "...";
	}

	public static String requestEncryptBuilder(String original, String appid,
			String timestamp, String secured) {
		// With an empty secured value, original appears twice in the hashed string.
		StringBuffer buffer = new StringBuffer().append("agent:")
				.append(original).append("address:").append(appid)
				.append("service:").append(timestamp).append("original");
		if (StringUtils.hasLength(secured)) {
			buffer.append(secured);
		} else {
			buffer.append(original);
		}

		String data = DigestUtils.md5Hex(buffer.toString());
		logger.debug("requestEncryptBuilder {} with data {}", buffer.toString(), data);
		return data;
	}

	/**
	 * @param requestMap
	 *            request parameters;
	 * @param appid
	 *            is app_id;
	 * @param secured
	 *            is secured_id;
	 * @param original
	 *            is original;
	 * @return contain [md5hex, _service] array;
	 */
	public static String[] requestMatched(Map<String, ?> requestMap,
			String appid, String secured, String original) {

		if (CollectionUtils.isEmpty(requestMap)
				|| !requestMap.containsKey("_service")
				|| !requestMap.containsKey("_md5hex")) {
			logger.debug("requestMatched is not matched due to missed _service and _md5hex");
			return null; // not match;
		}

		// A "_original" entry replaces the original argument before the digest is rebuilt; only an
		// exact match returns the submitted hash and timestamp.
		String timestamp = (String) requestMap.get("_service");
		if (requestMap.containsKey("_original")) {
			original = (String) requestMap.get("_original");
		}
		logger.debug("original: {}", original);
		String digest = RequestSecuredUtil.requestEncryptBuilder(secured,
				appid, timestamp, original);
		String md = (String) requestMap.get("_md5hex");

		logger.debug("Matched {} and {}", digest, md);
		return MessageDigest.isEqual(md.getBytes(StandardCharsets.UTF_8),
				digest.getBytes(StandardCharsets.UTF_8)) ? new String[] { md, timestamp } : null;
	}
}
