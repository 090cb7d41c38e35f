package com.inet.xportal.web.security.oauth;

import java.util.List;

/**
 * The set of JWK (JSON Web Key)s containing the public keys used by the relying party to validate the signatures.
 */
public interface KeyStore {

	/**
	 * Each pair's key id is meant to match a JWT kid header.
	 */
	List<IdentityKeyPair> getKeys();

}
