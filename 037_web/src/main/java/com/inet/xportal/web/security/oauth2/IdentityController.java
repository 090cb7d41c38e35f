/*
 * Resolves who is behind an authorization request and passes that identity on to an authorisation
 * step. It first checks the Shiro subject for the current thread. An authenticated subject
 * supplies its principal directly. Otherwise the resource owner search is tried with the request
 * and time. If that finds nothing, the browser is redirected to log in, either through the cloud
 * security redirect builder or to the configured login form with the original address passed back
 * as a service parameter.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Optional;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.IdentityAuthorise;
import com.inet.xportal.web.security.oauth.IdentityResourceOwner;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;
import com.inet.xportal.web.security.servlet.ResponseRedirect;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityController implements DirectRequest {
    private static final Logger logger = LoggerFactory.getLogger(IdentityController.class);

    /**
     * Used only when the current subject is not authenticated; its search result decides between
     * continuing and redirecting to login.
     */
    private final IdentityResourceOwner resourseOwner;
    /**
     * Receives the resolved identity, and its response is what handleAsOf returns on the success
     * path.
     */
    private final IdentityAuthorise authorise;

    @Override
    public Response handleAsOf(Request request, DateTime time) {
        // Shiro binds the subject to the current thread; when it is null the method answers with
        // an OAuth error rather than a login redirect.
        Subject subject = SecurityUtils.getSubject();
        if (subject != null) {

            Optional<String> identity = Optional.absent();
            // A subject that is already authenticated skips the resource owner search entirely and
            // uses its principal instead.
            if (!SecurityUtil.isAuthenticated(subject)) {
                identity = resourseOwner.search(request, time);
                logger.debug("Search ResourceOwner {} found {}", resourseOwner, identity);
                if (!identity.isPresent()) {
                    // When enabledCAS() reports true, the request is stored via setSaveRequest
                    // before redirecting, and the target comes from redirectBuilder.
                    if (CloudSecurityContext.INSTANCE.cache().enabledCAS()) {
                        HttpRequestUtil.setSaveRequest(request.httpRequest());
                        return new ResponseRedirect(CloudSecurityContext.redirectBuilder(request.httpRequest()));
                    } else {
                        String loginRedirect = HttpRequestUtil.getRequestURI(request.httpRequest());
                        String query = request.queryString();
                        // The parameter name is held in uri and formatted in, so service becomes
                        // "?service=" followed by the encoded return address.
                        String service = "", uri = "service";
                        try {
                            // Example: if getRequestURI gives /app/x and the query is a=1, service
                            // is ?service=%2Fapp%2Fx%3Fa%3D1; with no query only the path is
                            // encoded.
                            if (StringUtils.hasLength(query)) {
                                service = String.format("?%s=", uri)
                                        + URLEncoder.encode(loginRedirect + "?" + query, "UTF-8");
                            } else {
                                service = String.format("?%s=", uri) + URLEncoder.encode(loginRedirect, "UTF-8");
                            }
                        } catch (UnsupportedEncodingException e) {
                        }

                        // The login form is resolved against the web context and prefixed with a
                        // slash, and the service suffix is appended as built.
                        String redirect = "/"
                                + PageUtil.uriBuilder(WebContext.INSTANCE.cache().getWebContext(),
                                        CloudSecurityContext.INSTANCE.cache().getLoginForm())
                                + service;
                        return new ResponseRedirect(redirect);
                    }
                }
            } else {
                identity = Optional.of(SecurityUtil.getPrincipal());
            }
            logger.debug("Found Identity {}", identity);
            // Reaching this line means identity holds a value, either from the search or from the
            // wrapped principal.
            return authorise.authorise(request, identity.get());

        } else {
            return OAuthError.unauthorizedClient("Unknown client");
        }
    }

    public IdentityController(IdentityResourceOwner resourseOwner, IdentityAuthorise authorise) {
        this.resourseOwner = resourseOwner;
        this.authorise = authorise;
    }

}
