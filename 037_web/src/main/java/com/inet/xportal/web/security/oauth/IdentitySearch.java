package com.inet.xportal.web.security.oauth;

import com.google.common.base.Optional;

/**
 * Get data about identity from identity provider by calling an identity provider and listing all apis he can access.
 */
public interface IdentitySearch {

	/**
	 * Callers must handle an absent identity for the request.
	 */
	Optional<Identity> search(IdentityRequest identityRequest);
}
