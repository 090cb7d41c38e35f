/*
 * Jackson serializer that writes a Decimal128 as a JSON number through its BigDecimal value. The
 * value 12.50 is written as the number 12.50, not as a quoted string.
 */
package com.inet.xportal.xdb.convertor;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.bson.types.Decimal128;

public class Decimal128Serializable extends StdSerializer<Decimal128>{

	private static final long serialVersionUID = 3058440486658592422L;
	public Decimal128Serializable(Class<Decimal128> t) {
		super(t);
	}


	@Override
	public void serialize(Decimal128 value, JsonGenerator gen, SerializerProvider prov)throws IOException, JsonGenerationException {
			// For a null value this method writes nothing at all.
			if (value != null) {
				gen.writeNumber(value.bigDecimalValue());
			}
	}

}
