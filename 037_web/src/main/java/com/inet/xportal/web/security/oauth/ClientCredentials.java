/*
 * Immutable holder of an OAuth client id and secret that compares by value. Both equals and
 * hashCode use the two fields through Guava's null-tolerant helpers, so instances can serve as map
 * keys.
 */
package com.inet.xportal.web.security.oauth;

import com.google.common.base.Objects;

/**
 * Client credentials request.
 */
public class ClientCredentials {

	/**
	 * Client id.
	 */
	private final String clientId;

	/**
	 * Client secret.
	 */
	private final String clientSecret;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The classes must match exactly, so a subclass instance never equals a ClientCredentials.
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		ClientCredentials request = (ClientCredentials) o;
		return Objects.equal(clientId, request.clientId) && Objects.equal(clientSecret, request.clientSecret);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(clientId, clientSecret);
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public ClientCredentials(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}
}
