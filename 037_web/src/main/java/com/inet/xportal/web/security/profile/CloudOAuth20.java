/*
 * Shared OAuth2 setup for the platform's own clients. configure points the configuration at Api,
 * whose token and authorize endpoints sit under the CAS service base read from the cache, and it
 * installs a Definition built from the caller's profile factory. profile decodes the payload of
 * the JWT access token and lets that Definition turn the claims into a profile, so no profile URL
 * is called. configure must run before profile, because profile reads the definition from the
 * configuration.
 */
package com.inet.xportal.web.security.profile;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.inet.xportal.web.cache.CloudAASService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Function;

import net.sf.json.JSONObject;

import org.pac4j.core.profile.AttributeLocation;
import org.pac4j.oauth.config.OAuth20Configuration;
import org.pac4j.oauth.credentials.OAuth20Credentials;
import org.pac4j.oauth.profile.OAuth20Profile;
import org.pac4j.oauth.profile.definition.OAuth20ProfileDefinition;

/**
 * OAuth2 against a server of this platform (the CAS service domain): its /smartcloud/oauth2/v2
 * endpoints, and the user profile read from the claims of the JWT access token it issues.
 */
final class CloudOAuth20 {

    private CloudOAuth20() {
    }

    /**
     * The factory fixes the concrete profile class that extractUserProfile creates later.
     */
    static void configure(OAuth20Configuration configuration, Function<Object[], ? extends OAuth20Profile> factory) {
        configuration.setApi(new Api(CloudAASService.INSTANCE.cache().getCasService()));
        configuration.setProfileDefinition(new Definition<>(factory));
    }

    /**
     * The profile of the access token: id from "sub", the other claims as attributes.
     */
    @SuppressWarnings("unchecked")
    static <P extends OAuth20Profile> P profile(OAuth20Configuration configuration, OAuth20Credentials credentials) {
        OAuth2AccessToken token = credentials.getAccessToken();
        String[] parts = token.getAccessToken().split("\\.");
        // The payload is the second dot-separated segment, and a token without a dot is decoded
        // whole. For example, "h.p.s" decodes "p". The URL-safe decoder accepts a missing padding
        // but throws IllegalArgumentException on characters outside its alphabet.
        String claims = new String(Base64.getUrlDecoder().decode(parts.length > 1 ? parts[1] : parts[0]), StandardCharsets.UTF_8);
        // Unchecked cast: P is whatever class the factory given to configure creates.
        P profile = (P) configuration.getProfileDefinition().extractUserProfile(claims);
        // Keeps the raw encoded token on the profile for later calls.
        profile.setAccessToken(token.getAccessToken());
        return profile;
    }

    static final class Api extends DefaultApi20 {

        private final String base;

        Api(String base) {
            this.base = base == null ? "" : base.replaceAll("/+$", "");
        }

        @Override
        public String getAccessTokenEndpoint() {
            return base + "/smartcloud/oauth2/v2/token";
        }

        @Override
        protected String getAuthorizationBaseUrl() {
            return base + "/smartcloud/oauth2/v2/authorize";
        }
    }

    static final class Definition<P extends OAuth20Profile> extends OAuth20ProfileDefinition<P, OAuth20Configuration> {

        @SuppressWarnings("unchecked")
        Definition(Function<Object[], ? extends OAuth20Profile> factory) {
            // Unchecked cast: callers pass a factory whose profiles are of type P.
            super((Function<Object[], P>) factory);
        }

        /**
         * None: the profile comes from the access token itself (see profile()).
         */
        @Override
        public String getProfileUrl(OAuth2AccessToken token, OAuth20Configuration configuration) {
            return null;
        }

        @Override
        public P extractUserProfile(String body) {
            JSONObject claims = JSONObject.fromObject(body);
            P profile = newProfile();
            // optString returns an empty string when "sub" is missing, so the id is then empty
            // rather than null.
            profile.setId(claims.optString("sub"));
            // Every claim other than "sub", such as "exp" or "name", becomes a profile attribute
            // through pac4j's conversion. "sub" is skipped because it is already the id.
            for (Object key : claims.keySet()) {
                if (!"sub".equals(key)) {
                    convertAndAdd(profile, AttributeLocation.PROFILE_ATTRIBUTE, (String) key, claims.get(key));
                }
            }
            return profile;
        }
    }
}
