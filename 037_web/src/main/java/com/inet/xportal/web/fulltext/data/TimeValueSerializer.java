/*
 * Jackson serializer that writes a TimeValue as a JSON string taken from its toString method.
 */
package com.inet.xportal.web.fulltext.data;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class TimeValueSerializer extends StdSerializer<TimeValue> {

	private static final long serialVersionUID = -8236527299698773835L;

	public TimeValueSerializer() {
		super(TimeValue.class);
	}
	
	@Override
	public void serialize(TimeValue value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
		// The value is written as a JSON string even when it looks numeric, and
		// TimeValueDeserializer reads that text back.
		jgen.writeString(value.toString());
	}
	
}
