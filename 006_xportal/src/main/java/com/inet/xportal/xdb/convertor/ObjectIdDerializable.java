package com.inet.xportal.xdb.convertor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.inet.base.util.StringUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.IOException;

import org.bson.types.ObjectId;

public class ObjectIdDerializable extends StdDeserializer<ObjectId> {

	private static final long serialVersionUID = -1408344743698600220L;

	public ObjectIdDerializable(Class<ObjectId> src) {
		super(src);
	}

	@Override
	public ObjectId deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		// The id is read from the current string token, or from the first string field of an object;
		// any other token gives null, and an empty string also yields null through hasLength.
		String obj = null;
		if (p.getCurrentToken() == JsonToken.START_OBJECT) {
			while (p.nextToken() == JsonToken.FIELD_NAME) {
				p.nextToken();
				if (obj == null && p.getCurrentToken() == JsonToken.VALUE_STRING) {
					obj = p.getText();
				} else {
					p.skipChildren();
				}
			}
		} else if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
			obj = p.getText();
		}
		return StringUtils.hasLength(obj) ? CommonUtil.getId(obj) : null;
	}

}
