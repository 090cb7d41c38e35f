/*
 * Jackson deserializer that rebuilds a TimeValue by passing the current token's text to
 * TimeValue.parseTimeValue.
 */
package com.inet.xportal.web.fulltext.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class TimeValueDeserializer extends StdDeserializer<TimeValue> {

	private static final long serialVersionUID = -1057086253066489767L;

	public TimeValueDeserializer() {
		super(TimeValue.class);
	}

	@Override
	public TimeValue deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		// For a round trip to work, the toString text written by TimeValueSerializer must be
		// accepted here.
		return TimeValue.parseTimeValue(p.getText());
	}
}
