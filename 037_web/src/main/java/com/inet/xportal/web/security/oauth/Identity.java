/*
 * An immutable holder of a user's identity. Its fields are final and set only by the constructor.
 * The claims map is kept and returned as given, so later changes to that map by the creator or a
 * reader show through.
 */
package com.inet.xportal.web.security.oauth;

import java.util.Map;

/**
 * The user an OAuth2 token is issued for, with the claims of its ID token.
 */
public class Identity {

    private final String id;
    private final String name;
    private final String familyName;
    private final String givenName;
    private final String email;
    /**
     * No copy is made and no null check is done; it is whatever map the caller passed.
     */
    private final Map<String, Object> claims;

    public Identity(String id, String name, String familyName, String givenName, String email, Map<String, Object> claims) {
        this.id = id;
        this.name = name;
        this.familyName = familyName;
        this.givenName = givenName;
        this.email = email;
        this.claims = claims;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getEmail() {
        return email;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }
}
