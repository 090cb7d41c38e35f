package com.inet.xportal.web.docparser;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

/**
 * JSON of the index documents and mappings. The mappers pick up the Jackson modules found on the
 * class path (java.time values are written as ISO text, as the "dateOptionalTime" mappings
 * expect).
 */
public final class MetaParser {
	public static final ObjectMapper prettyMapper = new ObjectMapper().findAndRegisterModules()
			.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.enable(SerializationFeature.INDENT_OUTPUT);

	private MetaParser() {
	}

	public static <T> T fromJson(String source, Class<T> type) throws IOException {
		return prettyMapper.readValue(source, type);
	}

	public static String toJson(Object value) throws IOException {
		return prettyMapper.writeValueAsString(value);
	}
}
