/*
 * Holds the same five identity values as AuthenticatedMessage, passed straight to
 * AuthenticatedDTO, and differs only in implementing SynEventMessage instead of EventMessage.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.data.AuthenticatedDTO;
import com.inet.xportal.web.event.SynEventMessage;

import java.util.Map;

public class AuthenticatedSynMessage extends AuthenticatedDTO implements SynEventMessage {

	private static final long serialVersionUID = 7676333485525673791L;

	public AuthenticatedSynMessage(String id, String name, String token, String domain, Map<String, Object> attributes) {
		super(id, name, token, domain, attributes);
	}
}
