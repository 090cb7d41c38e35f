/*
 * Carries an authenticated identity (id, name, token, domain and attributes) as an EventMessage,
 * adding no state beyond what AuthenticatedDTO holds.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.data.AuthenticatedDTO;
import com.inet.xportal.web.event.EventMessage;

import java.util.Map;

public class AuthenticatedMessage extends AuthenticatedDTO implements EventMessage {

	private static final long serialVersionUID = -5462453769027078036L;

	public AuthenticatedMessage(String id, String name, String token, String domain, Map<String, Object> attributes) {
		super(id, name, token, domain, attributes);
	}
}
