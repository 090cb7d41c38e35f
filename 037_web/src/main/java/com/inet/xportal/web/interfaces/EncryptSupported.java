package com.inet.xportal.web.interfaces;

import java.util.Map;

/**
 * Supplies url patterns to be encrypted.
 *
 */
public interface EncryptSupported {

	/**
	 * Encrypt url with target url patterns.
	 * @return     configure url patterns with json data.
	 */
	public Map<String, String[]> encryptUrl();
}
