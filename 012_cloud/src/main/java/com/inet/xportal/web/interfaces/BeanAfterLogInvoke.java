package com.inet.xportal.web.interfaces;

import java.util.Map;

/**
 * Bean called after a client of a site context was authorized.
 */
public interface BeanAfterLogInvoke {

	void afterAuthorization(String context, String center, String clientID, Map<String, String> headers);
}
