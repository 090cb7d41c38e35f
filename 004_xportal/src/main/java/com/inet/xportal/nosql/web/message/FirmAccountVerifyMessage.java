/*
 * Empty event message; FirmAccountVerifyService is bound to this type through its XPortalEvent
 * annotation.
 */
package com.inet.xportal.nosql.web.message;

import com.inet.xportal.web.event.EventMessage;

public class FirmAccountVerifyMessage implements EventMessage {

	private static final long serialVersionUID = -2277581048231080563L;

}
