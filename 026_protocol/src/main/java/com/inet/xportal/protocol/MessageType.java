/*
 * Declares the base of every protocol message: a serializable object that reports which of the six
 * message types it is.
 */
package com.inet.xportal.protocol;

import java.io.Serializable;

public interface MessageType extends Serializable {

	public final static String MESSSAGE_TYPE_FIELD = "messageType";

	public enum Type {
		HELLO, REGISTER, ACK, NOTIFY, PING, GEO
	}

	public Type getMessageType();

}
