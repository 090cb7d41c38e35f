package com.inet.xportal.xdb.convertor;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.inet.base.util.DateUtils;

import java.io.IOException;
import java.util.Date;

public class DateTypeAdapter extends TypeAdapter<Date> {
	
	@Override
	public void write(JsonWriter w, Date date) throws IOException {
		w.beginObject().name("$date").value(date.getTime()).endObject();
	}

	@Override
	public Date read(JsonReader r) throws IOException {
		String value=null;
		r.beginObject();
		// The date text is taken from the value of the single member inside the object and parsed by
		// DateUtils.
		r.nextName();
		value = r.nextString();
		r.endObject();
		return value==null ? null:DateUtils.getDate(value);
	}

}
