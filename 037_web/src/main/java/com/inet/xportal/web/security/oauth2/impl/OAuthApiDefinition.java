/*
 * Default OAuth open API definition, registered with OverrideBase under the OAUTH_OPEN_API key.
 * For any organization, urlTemplates returns an empty list and urlTemplate returns null.
 */
package com.inet.xportal.web.security.oauth2.impl;

import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.security.oauth.OAuthApiDTO;

import java.util.ArrayList;
import java.util.List;

public class OAuthApiDefinition extends OverrideBase {

    public OAuthApiDefinition() {
        super( OAUTH_OPEN_API );
    }

    public static final String OAUTH_OPEN_API = "oauth-open-api-definition";

    public List<String> urlTemplates( String organId ) {
        return new ArrayList<String>();
    }

    public OAuthApiDTO urlTemplate( String organId, String urlTemplate ) {
        return null;
    }
}
