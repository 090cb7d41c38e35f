/*
 * Creates an ID token string for an audience and identity with a millisecond lifetime, and reads
 * claims back from such a token.
 */
package com.inet.xportal.web.security.oauth.token;

import com.google.common.base.Optional;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.Identity;

import java.util.Map;

public interface IdTokenFactory {

    Map<String, Object> verify(String jwt);

    Optional<String> create(String audience, Identity identity, Long lifetimeMillis, DateTime timestamp);

}
