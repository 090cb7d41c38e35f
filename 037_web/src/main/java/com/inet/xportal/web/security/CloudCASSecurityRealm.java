package com.inet.xportal.web.security;

import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.token.OAuthToken;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cas.CasAuthenticationException;
import org.apache.shiro.cas.CasRealm;
import org.apache.shiro.cas.CasToken;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.TicketValidationException;
import org.jasig.cas.client.validation.TicketValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This realm authenticates CAS tickets and OAuth tokens and hands the resulting user data to the Cloud AA service.
 */

public class CloudCASSecurityRealm extends CasRealm {

    private static Logger logger = LoggerFactory.getLogger(CloudCASSecurityRealm.class);

    public CloudCASSecurityRealm() {
        super();
    }

    public CloudCASSecurityRealm(final String name) {
        this();
        setName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCasService(final String casService) {
        // "*" turns on multidomain search (-1) and a value containing "?" stores its count of
        // dot-separated parts, e.g. "a.b.c?x" gives 3. In both cases neither the cache nor the
        // parent realm gets the service URL. A null value throws at the contains call.
        if ("*".equals(casService)) {
            // multidomain search
            CloudAASService.INSTANCE.cache().setMultidomain(-1);
        } else if (casService.contains("?")) {
            // number of dot-separated parts of the service
            CloudAASService.INSTANCE.cache().setMultidomain(casService.split("\\.").length);
        } else {
            // Only a plain service URL sets multidomain to 0 and is stored in both the cache and
            // the parent realm.
            CloudAASService.INSTANCE.cache().setMultidomain(0);
            CloudAASService.INSTANCE.cache().setCasService(casService);
            super.setCasService(casService);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCasService() {
        // The URL comes from the cache with the server alias appended, so it differs from the
        // value passed to setCasService. Ticket validation uses this combined URL, so a ticket
        // must have been issued for service "<casService>/<alias>".
        return CloudAASService.INSTANCE.cache().getCasService() + "/" + WebContext.INSTANCE.cache().getServerAlias();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCasServerUrlPrefix(final String casServerUrlPrefix) {
        CloudAASService.INSTANCE.cache().setCasServerUrlPrefix(casServerUrlPrefix);
        super.setCasServerUrlPrefix(casServerUrlPrefix);
    }

    /**
     * Retrieves the AuthorizationInfo for the given principals from the underlying data store. When returning an instance from this
     * method, you might want to consider using an instance of {@link org.apache.shiro.authz.SimpleAuthorizationInfo
     * SimpleAuthorizationInfo}, as it is suitable in most cases.
     *
     * @param principals the primary identifying principals of the AuthorizationInfo that should be retrieved.
     *
     * @return the AuthorizationInfo associated with this principals.
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(final PrincipalCollection principals) {
        Map<String, ?> attrs = SecurityUtil.getAttributes(principals);
        SimpleAuthorizationInfo authorizationInfo = new SimpleAuthorizationInfo();

        // grants
        if (attrs.containsKey("roles")) {
            // Roles arrive as one comma-separated string, e.g. "admin,user" gives two roles. Parts
            // are not trimmed, so "admin, user" yields " user". An empty string adds nothing.
            String roles = (String) attrs.get("roles");
            logger.debug("Has roles {}", roles);
            if (StringUtils.hasLength(roles)) {
                addRoles(authorizationInfo, CollectionUtils.asList(roles.split(",")));
            }
        }
        // permissions
        if (attrs.containsKey("permissions")) {
            // Same comma-separated format as roles, with no trimming.
            String permissions = (String) attrs.get("permissions");
            logger.debug("Has permissions {}", permissions);
            if (StringUtils.hasLength(permissions)) {
                addPermissions(authorizationInfo, CollectionUtils.asList(permissions.split(",")));
            }
        }
        return authorizationInfo;
    }

    /**
     * Retrieves the authentication data for the given token from the underlying data store. Most implementations require no for-loops
     * or complicated lookup logic - they are usually very direct. For example, a JDBC implementation would likely use a JDBC
     * Connection and execute a single SQL query, as might a Hibernate or JPA implementation.
     *
     * @param token the authentication token containing the user's principal and credentials.
     *
     * @return an {@link AuthenticationInfo} object containing account data resulting from the authentication ONLY if the lookup
     *         succeeds.
     *
     * @throws AuthenticationException if there is an error acquiring data or performing the lookup.
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(final AuthenticationToken token) throws AuthenticationException {

        logger.debug("Bind authentication information");

        CasToken casToken = (CasToken) token;

        // check ticket
        if (token == null) {
            throw new UnknownAccountException("The token was empty.");
        }
        String ticket = (String) casToken.getCredentials();
        if (!StringUtils.hasText(ticket)) {
            throw new UnknownAccountException("The token was empty.");
        }
        logger.debug("Ticket {}", ticket);

        // is it OAuth authentication system
        if (casToken instanceof OAuthToken) {
            String userID = (String) casToken.getPrincipal();
            logger.debug("OAuth userID {}", userID);
            return CloudAASService.INSTANCE.getCloudAASService().serviceAuthentication(getName(), "smartcloud", userID, ticket, null, ((OAuthToken) casToken).getPassword(), null, false, false);
        } else {
            // is it CAS ticket authentication
            logger.debug("Ticket validation");

            TicketValidator ticketValidator = ensureTicketValidator();
            try {
                logger.debug("Ticket assertion {} in ticket {}", getCasService(), ticket);
                // Validation throws TicketValidationException on a rejected ticket, which the
                // catch below turns into a login failure.
                Assertion casAssertion = ticketValidator.validate(ticket, getCasService());
                AttributePrincipal casPrincipal = casAssertion.getPrincipal();
                String userId = casPrincipal.getName();
                logger.debug("Validate ticket : {} in CAS server : {} to retrieve user : {}", new Object[]{ticket, getCasServerUrlPrefix(), userId});
                // The validated user id is written back into the token before the AAS call.
                casToken.setUserId(userId);
                Map<String, Object> attributes = casPrincipal.getAttributes();
                String rememberMeAttributeName = getRememberMeAttributeName();
                if (StringUtils.hasLength(rememberMeAttributeName)) {
                    logger.debug("Remember me attribute name : {}", rememberMeAttributeName);
                    // Remember-me is false when the attribute is missing from the CAS attributes.
                    Boolean isRemembered = XParamUtils.getBoolean(rememberMeAttributeName, attributes, Boolean.valueOf(false));
                    casToken.setRememberMe(isRemembered);
                }
                // A password attribute is optional. When it is absent, null is passed instead of
                // an empty array.
                String password = attributes.containsKey("password") ? (String) attributes.get("password") : null;
                char[] passwordArr = password == null ? null : password.toCharArray();

                logger.debug("Binding service data:" + ticket);
                return CloudAASService.INSTANCE.getCloudAASService().serviceAuthentication(getName(), "smartcloud", userId, ticket, null, passwordArr, null, false, false);
            } catch (TicketValidationException e) {
                logger.debug("Unable to validate ticket [" + ticket + "]");
                // Wrapping in CasAuthenticationException keeps the validator's cause and reports
                // it as a Shiro authentication failure.
                throw new CasAuthenticationException("Unable to validate ticket [" + ticket + "]", e);
            }
        }
    }

    private void addRoles(final SimpleAuthorizationInfo info, final List<String> roles) {
        for (String role : roles) {
            // getRoles is null until the first role is added, so it is null-checked before the
            // duplicate test.
            if (info.getRoles() != null && info.getRoles().contains(role)) {
                continue;
            }
            info.addRole(role);
        }
    }

    private void addPermissions(final SimpleAuthorizationInfo info, final List<String> permissions) {
        for (String permission : permissions) {
            // getStringPermissions is null until the first permission is added, so it is
            // null-checked here as well.
            if (info.getStringPermissions() != null && info.getStringPermissions().contains(permission)) {
                continue;
            }
            info.addStringPermission(permission);
        }
    }

}
