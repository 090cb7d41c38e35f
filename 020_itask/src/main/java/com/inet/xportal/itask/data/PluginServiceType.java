/*
 * Enumerates nine plugin service kinds as bare constants, with no fields or methods.
 */
package com.inet.xportal.itask.data;

/**
 * <p>
 * Title: PluginServiceType.java
 * </p>
 */
public enum PluginServiceType {
	TICKET_CREATE,
	TICKET_LOAD,
	TICKET_PROCESS,
	TICKET_UPDATE,
	TICKET_LATEMARK,
	TICKET_REJECT,
	TICKET_ADDITIONAL,
	TICKET_EXCHANGE,
	TICKET_RESULT_LOAD
}
