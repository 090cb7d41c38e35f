package com.inet.xportal.web.security.profile;

import org.pac4j.oauth.profile.OAuth20Profile;

/**
 * The user profile of the VDXP OAuth2 client.
 */
public class VDXPProfile extends OAuth20Profile {

    private static final long serialVersionUID = 1L;
}
