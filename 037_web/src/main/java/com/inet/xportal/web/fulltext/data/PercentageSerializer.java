/*
 * Jackson serializer that writes a Percentage as a JSON string produced by its format method.
 */
package com.inet.xportal.web.fulltext.data;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class PercentageSerializer extends StdSerializer<Percentage> {

	private static final long serialVersionUID = -5163663318145525937L;

	public PercentageSerializer() {
		super(Percentage.class);
	}
	
	@Override
	public void serialize(Percentage value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
		// PercentageDeserializer reads this string back through Percentage.parse, so both sides
		// must agree on one text form.
		jgen.writeString(value.format());
	}
	
}
