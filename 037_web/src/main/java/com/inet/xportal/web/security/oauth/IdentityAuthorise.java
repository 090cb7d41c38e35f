package com.inet.xportal.web.security.oauth;

import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;

/**
 * Authorise identity resource owner request and create response.
 */
public interface IdentityAuthorise {

	/**
	 * Produces the response for the request on behalf of the given identity id.
	 */
	Response authorise(Request request, String identityId);
}
