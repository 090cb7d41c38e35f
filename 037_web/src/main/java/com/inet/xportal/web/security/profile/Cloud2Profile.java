package com.inet.xportal.web.security.profile;

import org.pac4j.oauth.profile.OAuth20Profile;

/**
 * The user profile of the Cloud2 OAuth2 client.
 */
public class Cloud2Profile extends OAuth20Profile {

    private static final long serialVersionUID = 1L;
}
