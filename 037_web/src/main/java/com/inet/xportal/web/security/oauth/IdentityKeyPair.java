package com.inet.xportal.web.security.oauth;

import java.security.Key;

/**
 * Pair consisting of a key and an id. It should correspond to a kid field in JWT header.
 */
public final class IdentityKeyPair {

	private final String keyId;

	private final Key key;

	public String getKeyId() {
		return keyId;
	}

	public Key getKey() {
		return key;
	}

	/**
	 * Key id is meant to match the kid header of a JWT; neither argument is checked.
	 */
	public IdentityKeyPair(String keyId, Key key) {
		this.keyId = keyId;
		this.key = key;
	}
}
