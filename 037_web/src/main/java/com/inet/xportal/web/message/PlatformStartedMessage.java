/*
 * Event with no fields; its type alone is the signal.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

public class PlatformStartedMessage implements EventMessage {

	private static final long serialVersionUID = 130879095932476037L;

}
