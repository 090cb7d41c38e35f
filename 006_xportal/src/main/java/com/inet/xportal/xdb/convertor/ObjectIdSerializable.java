/*
 * Jackson serializer that writes an ObjectId as the object {"$oid": hex}. ObjectIdDerializable
 * reads this form back by taking the first string field of an object.
 */
package com.inet.xportal.xdb.convertor;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.bson.types.ObjectId;

public class ObjectIdSerializable extends StdSerializer<ObjectId>{

	private static final long serialVersionUID = -1408344743698600220L;
	public ObjectIdSerializable(Class<ObjectId> t) {
		super(t);
	}


	@Override
	public void serialize(ObjectId value, JsonGenerator gen, SerializerProvider prov)
			throws IOException, JsonGenerationException {
			// A null value leaves the generator untouched.
			if (value != null) {
				gen.writeStartObject();
				gen.writeStringField("$oid", value.toString());
				gen.writeEndObject();
			}
	}

}
