/*
 * Declares the keep-alive message, whose body is the fixed JSON text in PING_MESSAGE.
 */
package com.inet.xportal.protocol;

/**
 * Keep-alive message.
 * 
 */
public interface PingMessage extends MessageType {

	public static final String PING_MESSAGE = "{\"messgae\":\"PING\"}";

	public String getPingMessage();
}
