/*
 * Verifies a request's API and secret keys and returns a client id.
 */
package com.inet.xportal.web.security;

import javax.servlet.http.HttpServletRequest;

public interface OAuthService {
	
	String verification(HttpServletRequest request, String apiKey, String secretKey); 

}
