/*
 * Gson adapter that writes an ObjectId as {"$oid": hex} and reads that object back. On reading,
 * CommonUtil.getId turns the hex string into an id.
 */
package com.inet.xportal.xdb.convertor;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.IOException;

import org.bson.types.ObjectId;

public class ObjectIdTypeAdapter extends TypeAdapter<ObjectId>{

	@Override
	public void write(JsonWriter w, ObjectId objId) throws IOException {
		w.beginObject().name("$oid").value(objId.toString()).endObject();
	}

	@Override
	public ObjectId read(JsonReader r) throws IOException {
		String value = null;
		r.beginObject();
		// The member's value is read only when its name is $oid.
		if ("$oid".equals(r.nextName())) {
			value = r.nextString();
		}
		r.endObject();
		return value != null ? CommonUtil.getId(value) : null;
	}

}
