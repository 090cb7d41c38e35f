/*
 * Declares the reply to a hello, which carries only a UAID.
 */
package com.inet.xportal.protocol;

public interface HelloResponse extends MessageType {

	public final static String UAID_FIELD = "uaid";

	public String getUAID();

}
