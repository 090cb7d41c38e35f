/*
 * Jackson deserializer that builds a Decimal128 from the current token's text with
 * Decimal128.parse. A string token "12.50" and a number token 12.50 both give the same decimal.
 */
package com.inet.xportal.xdb.convertor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import org.bson.types.Decimal128;

public class Decimal128Derializable extends StdDeserializer<Decimal128>{

	private static final long serialVersionUID = -8362036182283343402L;

	public Decimal128Derializable(Class<Decimal128> vc) {
		super(vc);
	}

	@Override
	public Decimal128 deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		String value =p.getText();
		// A null text gives NaN, not null.
		return value!=null? Decimal128.parse(value) : Decimal128.NaN;
	}

}
