/*
 * A pac4j OAuth2 client for a server of this platform that yields Cloud2Profile users. clientInit
 * sets the endpoints and profile definition through CloudOAuth20, makes the profile come from the
 * access token, and then runs the base initialization.
 */
package com.inet.xportal.web.security.profile;

import org.pac4j.oauth.client.OAuth20Client;

/**
 * OAuth2 client of a server of this platform, giving Cloud2Profile users.
 */
public class Cloud2Client extends OAuth20Client<Cloud2Profile> {

    public Cloud2Client() {
    }

    public Cloud2Client(String key, String secret) {
        setKey(key);
        setSecret(secret);
    }

    @Override
    protected void clientInit() {
        // The API and definition are set first, so they are in place when the base initialization
        // runs.
        CloudOAuth20.configure(configuration, args -> new Cloud2Profile());
        defaultProfileCreator((credentials, context) -> CloudOAuth20.<Cloud2Profile> profile(configuration, credentials));
        super.clientInit();
    }
}
