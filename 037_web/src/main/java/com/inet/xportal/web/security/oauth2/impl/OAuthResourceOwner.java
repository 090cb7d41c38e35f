/*
 * Resolves the resource owner for an OAuth request. When a security realm is configured and the
 * request has a non-empty ticket parameter, the realm's ensureTicket turns the ticket into a
 * principal, and the principal's string form is looked up as a user name. Otherwise the apikey and
 * seckey headers are looked up. Both paths go through protected searchByClient hooks scoped to the
 * request's organization, and in this class both hooks return absent.
 */
package com.inet.xportal.web.security.oauth2.impl;

import com.google.common.base.Optional;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.IdentityResourceOwner;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.ParamUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;
import org.jasig.cas.client.authentication.AttributePrincipal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthResourceOwner extends OverrideBase implements IdentityResourceOwner {

    private static final Logger logger = LoggerFactory.getLogger( OAuthResourceOwner.class );

    public OAuthResourceOwner() {
        super( OAUTH_RESOURSE_OWNER );
    }

    public static final String OAUTH_RESOURSE_OWNER = "oauth-resourse-owner";

    @Override
    public final Optional<String> search( Request request, DateTime time ) {

        if( CloudSecurityContext.INSTANCE.getRealm() != null ) {
            HttpServletRequest httpRequest = request.httpRequest();
            
            // a CAS ticket takes precedence over the api/secret key headers
            String ticket = httpRequest.getParameter("ticket");
            if( StringUtils.hasLength(ticket)) {
                AttributePrincipal principal = CloudSecurityContext.INSTANCE.getRealm().ensureTicket( httpRequest, ticket );
                logger.debug("Principal : {}",principal );
                return searchByClient(ParamUtil.getOrganId( request ), principal.toString() );
            }
        }
        // This path is reached when there is no realm, or when the ticket parameter is missing or
        // empty. Only the two headers are used here.
        return searchByClient(ParamUtil.getOrganId( request ),
                                    HttpRequestUtil.getHeaderOnly( request.httpRequest(), "apikey" ),
                                    HttpRequestUtil.getHeaderOnly( request.httpRequest(), "seckey" ));
    }

    /**
     * Hook for the ticket path, mapping an organization and user name to an owner; it returns
     * absent here.
     */
    protected Optional<String> searchByClient( String organId,String userName) {
        return Optional.absent();
    }

    /**
     * Hook for the header path, mapping an organization, api key and secret key to an owner; it
     * returns absent here.
     */
    protected Optional<String> searchByClient( String organId,String apikey,String seckey) {
        return Optional.absent();
    }

}
