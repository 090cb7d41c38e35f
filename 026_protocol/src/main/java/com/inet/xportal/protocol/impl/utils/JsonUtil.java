package com.inet.xportal.protocol.impl.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON text to and from the protocol messages (Jackson). A text that cannot be read or written
 * gives an IllegalArgumentException.
 */
public final class JsonUtil {
	private static final ObjectMapper OM = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private JsonUtil() {
	}

	public static <T> T fromJson(final String json, final Class<T> type) {
		try {
			return OM.readValue(json, type);
		} catch (IOException ex) {
			throw new IllegalArgumentException("Could not parse json: " + json, ex);
		}
	}

	public static String toJson(final Object object) {
		try {
			return OM.writeValueAsString(object);
		} catch (IOException ex) {
			throw new IllegalArgumentException("Could not write json of " + object, ex);
		}
	}
}
