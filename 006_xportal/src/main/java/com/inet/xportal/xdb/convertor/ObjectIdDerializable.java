package com.inet.xportal.xdb.convertor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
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
		// nextTextValue moves the parser one token forward and gives null for a non-string token;
		// an empty string also yields null through hasLength.
		String obj = p.nextTextValue();
		return StringUtils.hasLength(obj) ? CommonUtil.getId(obj) : null;
	}

}
