/*
 * Jackson deserializer that builds a Percentage by passing the text of the current JSON token to
 * Percentage.parse.
 */
package com.inet.xportal.web.fulltext.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class PercentageDeserializer extends StdDeserializer<Percentage> {

	private static final long serialVersionUID = -6827096515763727562L;

	public PercentageDeserializer() {
		super(Percentage.class);
	}

	@Override
	public Percentage deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		// A numeric token is passed along in its textual form as well.
		return Percentage.parse(p.getText());
	}
}
