/*
 * Wraps an event as its class's full name plus a JSON object built from its bean properties, so
 * matched can check the type before data is read.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;
import com.inet.xportal.web.event.SynEventMessage;

import java.io.Serializable;

import net.sf.json.JSONObject;

public final class GlobalEventMessage implements Serializable {

	private static final long serialVersionUID = -3538336969097935919L;

	private final String eventName;
	private final JSONObject data;

	/**
	 * An object implementing both EventMessage and SynEventMessage makes the choice between these
	 * two constructors ambiguous.
	 */
	public <T extends EventMessage> GlobalEventMessage(T message) {
		this(message.getClass().getName(), JSONObject.fromObject(message));
	}

	public <T extends SynEventMessage> GlobalEventMessage(T message) {
		this(message.getClass().getName(), JSONObject.fromObject(message));
	}

	public GlobalEventMessage(String eventName, JSONObject data) {
		this.eventName = eventName;
		this.data = data;
	}

	/**
	 * 匹配消息类型
	 * 
	 * @param c
	 * @return 匹配返回true
	 */
	public boolean matched(Class<?> c) {
		// Compares exact names, so a subclass of c returns false.
		return eventName.equals(c.getName());
	}

	public JSONObject getData() {
		return data;
	}
}
