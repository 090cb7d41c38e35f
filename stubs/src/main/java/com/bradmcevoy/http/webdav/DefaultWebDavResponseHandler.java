package com.bradmcevoy.http.webdav;

import com.bradmcevoy.http.AuthenticationService;

/** Stand-in for Milton 1.x com.bradmcevoy.http.webdav.DefaultWebDavResponseHandler. */
public class DefaultWebDavResponseHandler implements WebDavResponseHandler {

    /**
     * Ignores both arguments; Milton's handler writes responses.
     */
    public DefaultWebDavResponseHandler(AuthenticationService authenticationService, ResourceTypeHelper resourceTypeHelper) {
    }
}
