/*
 * Immutable parameter object describing whose identity to look up: identity id, organ id, grant
 * type, client id and requested scopes. Equality and hash use only the first four fields, so two
 * requests that differ only in their scopes compare equal and share a hash bucket.
 */
package com.inet.xportal.web.security.oauth;

import com.google.common.base.Objects;

import java.util.Set;

/**
 * Request to search for an apis.
 */
public class IdentityRequest {

	/**
	 * JWT issuer and subject field.
	 */
	private final String identityId;

	private final String organId;

	private final GrantType grantType;

	private final String clientId;

	/**
	 * Stored as given, and getScopes returns this same set instance.
	 */
	private final Set<String> scopes;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		IdentityRequest that = (IdentityRequest) o;
		// Grant type is an enum, so a reference comparison is enough and also handles null.
		return Objects.equal(identityId, that.identityId) && Objects.equal(organId, that.organId)
				&& (grantType == that.grantType) && Objects.equal(clientId, that.clientId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(identityId, organId, grantType, clientId);
	}

	public String getIdentityId() {
		return identityId;
	}

	public String getOrganId() {
		return organId;
	}

	public GrantType getGrantType() {
		return grantType;
	}

	public String getClientId() {
		return clientId;
	}

	public Set<String> getScopes() {
		return scopes;
	}

	public IdentityRequest(String identityId, String organId, GrantType grantType, String clientId, Set<String> scopes) {
		this.identityId = identityId;
		this.organId = organId;
		this.grantType = grantType;
		this.clientId = clientId;
		this.scopes = scopes;
	}
}
