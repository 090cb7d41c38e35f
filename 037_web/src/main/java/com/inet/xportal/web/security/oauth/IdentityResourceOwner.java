package com.inet.xportal.web.security.oauth;

import com.google.common.base.Optional;
import com.inet.xportal.web.security.servlet.Request;

/**
 * Authorise resource owner request and create response.
 */
public interface IdentityResourceOwner {

	/**
	 * Callers must handle an absent result for the request at the given time.
	 */
	Optional<String> search(Request request, DateTime dateTime);
}
