/*
 * Gson adapter that writes a Decimal128 as raw JSON text through jsonValue, which gives an
 * unquoted number. It reads the value back from a string or number token with Decimal128.parse.
 */
package com.inet.xportal.xdb.convertor;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.bson.types.Decimal128;

public class Decimal128TypeAdapter extends TypeAdapter<Decimal128> {

	@Override
	public void write(JsonWriter w, Decimal128 value) throws IOException {
		if (value != null) {
			w.jsonValue(value.toString());
		} else {
			w.nullValue();
		}
	}

	@Override
	public Decimal128 read(JsonReader r) throws IOException {
		String value = r.nextString();

		return value != null ? Decimal128.parse(value) : Decimal128.NaN;
	}
}
