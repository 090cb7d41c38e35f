package com.inet.xportal.web.util;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.MultitenantManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.shiro.web.util.SavedRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common for XPRotal2 utils.
 *
 */
public class SecurityUtil {

    private static final Logger logger  = LoggerFactory.getLogger(SecurityUtil.class);

    /**
     * The attribute name that store user role set.
     */
    public static final String  ROLE_ATTRIBUTE  = "roles";

    public static final String ALIAS_ATTRIBUTE = "alias";

    public static final String AVATA_ATTRIBUTE = "avataUrl";

    public static final String EXTERNAL_ATTRIBUTE  = "external";

    /**
     * Defined user's CAS token key name.
     */
    public static final String USER_TOKEN = "token";

    public static final String EXTERNAL_CLIENT = "client";

    /**
     * Defined application key restriction to service bpm.
     */
    public static final String APPLICATION_KEY = "restriction";

    /**
     * The list account id that are account delegated of this user.
     */
    public static final String ACCOUNT_DELEGATE = "delegate";

    /**
     * The actual language support field.
     */
    public static final String USER_LANGUAGE   = "language";

    public static final String CLOUD_DOMAIN = "cloud-domain";

    public static final String FIRM_SHARED_DOMAIN = "firm-shared-domain";

    public static final String ANONYMOUS_ACCOUNT = "anonymous-user";

    public static final String USER_METADATA = "metadata";

    /** the user attribute listing the applications denied to the user */
    public static final String DENIED_ATTRIBUTE = "denied";

    /**
     * Shiro Subject corresponds to the currently executing account,
     * regardless of whether or not the account has logged in. A Subject
     * instance is used as a 'view' of an Account's data that the Shiro API
     * can understand.
     *
     * @return null or Subject instance.
     */
    public static Subject getSubject() {
        try {
            return SecurityUtils.getSubject();
        } catch (Throwable e) {}
        return null;
    }

    /**
     * <p>Clean up user session if it is logout.</p>
     *
     * <ol>Check conditions :
     *  <li>User logged out...</li>
     *  <li>Cookies remember me
     *    (this condition has an additional condition,
     *     the remember-me cookie is set that automatically exits
     *     or performs subsequent tasks.</li>
     *
     * <p>Clean up the following:</p></br>
     * <ol>
     *  <li>API session authentication (In the form of key-based authentication ).</li>
     *  <li>API session clean up.</li>
     *  <li>Multitenant data source clean up.</li>
     * </ol>
     *
     * @return the current logging subject.
     * @see CloudAASService
     */
    public static Subject sessionClean() {
        Subject subject = getSubject();
        logger.debug("sessionClean check {}", subject);
        if (subject != null) {
            final String uid = getPrincipal(subject);
            logger.debug("Session clean up of {} user.", uid);
            if (StringUtils.hasLength(uid)) {
                // Clean up all api service session
                CloudAASService.INSTANCE.cache().getAttributeService().logout(uid);
                // Clean up reports session
                ConfigureLoader.INSTANCE.ini().getHdlCluster().clearSession(uid);
                // Clean up multitenant data source.
                MultitenantManager.INSTANCE.multitenant().removeItem(uid);
                // Clean up workflow session
                ConfigureLoader.INSTANCE.ini().getServiceContext().clearSession(uid);
            }
        }
        return subject;
    }

    public static String getRequestUrl(Subject subject) {
        if (subject != null) {
            Object stSavedRequest = subject.getSession().getAttribute("shiroSavedRequest");
            if (stSavedRequest != null && stSavedRequest instanceof SavedRequest) {
                return ((SavedRequest)stSavedRequest).getRequestUrl();
            }
        }
        return "";
    }

    public static Map<String, String> getAttributes(final PrincipalCollection account) {
        try {
            SimplePrincipalCollection spc = (SimplePrincipalCollection)account;
            if (spc != null) {
                List<?> objs = spc.asList();
                if (objs != null && objs.size() > 1) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> attributes = (Map<String, String>)objs.get(1);
                    return attributes;
                }
            }
        } catch (Throwable e) {}
        return new HashMap<>();
    }

    public static String getAttribute(String name) {
        return getAttribute(name, getSubject());
    }

    public static String getAttribute(final String name, final Subject subject) {
        if(subject != null) {
            try {
                Map<String, String> attributes = getAttributes(subject.getPrincipals());
                if (attributes != null && attributes.containsKey(name)) {
                    return attributes.get(name);
                }
            } catch (Throwable e) {}
        }
        return "";
    }

    public static String getRoles() {
        return getAttribute(ROLE_ATTRIBUTE);
    }

    /** The user's groups: the comma-separated role set the login stores. */
    public static String getGroup() {
        return getRoles();
    }

    /** The user's storage quota from the login attributes (0 when not set). */
    public static int getQuota() {
        return XParamUtils.getInteger(getAttribute("quota"), 0);
    }

    public static int getEmailQuota() {
        return XParamUtils.getInteger(getAttribute("emailQuota"), 0);
    }

    /** The session id of the current subject, or null. */
    public static String logginSession() {
        try {
            return String.valueOf(getSubject().getSession(false).getId());
        } catch (Throwable e) {}
        return null;
    }

    public static String getMetaDdata() {
        return getAttribute(USER_METADATA);
    }

    public static boolean externalUser() {
        return XParamUtils.getBoolean(getAttribute(EXTERNAL_ATTRIBUTE), false);
    }

    public static Object userToken() {
        return getAttribute(USER_TOKEN);
    }

    public static String clientName() {
        return getAttribute(EXTERNAL_CLIENT);
    }

    public static String applicationKey() {
        return getAttribute(APPLICATION_KEY);
    }

    public static List<String> accountDelegation() {
        final String delegates = getAttribute(ACCOUNT_DELEGATE);
        if (StringUtils.hasLength(delegates)) {
            return CollectionUtils.asList(delegates.split(","));
        }
        return new ArrayList<>();
    }

    /**
     * The names of the applications the user may not use, comma separated, from the user's
     * "denied" attribute ("" when none).
     */
    public static String deniedAppliactions() {
        return getAttribute(DENIED_ATTRIBUTE);
    }

    public static String avataUrl() {
        return getAttribute(AVATA_ATTRIBUTE);
    }

    public static boolean isAnonymous() {
        return StringUtils.hasLength(getAttribute(ANONYMOUS_ACCOUNT));
    }

    public static boolean isAuthenticated() {
        try {
            return isAuthenticated(SecurityUtils.getSubject());
        } catch (Throwable e) {}
        return false;
    }

    public static boolean isAuthenticated(final Subject subject) {
        if(subject != null) {
            return (subject.isRemembered() || subject.isAuthenticated());
        }
        return false;
    }

    public static boolean isAdmin() {
        return false;
    }

    public static String getAlias() {
        return getAttribute(ALIAS_ATTRIBUTE);
    }

    public static String getAlias(final Subject subject) {
        return getAttribute(ALIAS_ATTRIBUTE, subject);
    }

    public static String getLanguage() {
        return getAttribute(USER_LANGUAGE);
    }

    public static String cloudDomain() {
        return getAttribute(CLOUD_DOMAIN);
    }

    public static List<String> firmContext(String firm) {
        return firmContext(getSubject(), firm);
    }

    public static List<String> firmContext(final Subject sub, String firm) {
        // Ignore for local context.
        if(WebContext.INSTANCE.cache().localContext(firm)) {
            return null;
        }
        // Loading user's role with firm.
        if(sub != null) {
            return MultitenantManager.INSTANCE.firmRoles(firm, getPrincipal(sub),
                    getAttribute(APPLICATION_KEY, sub),
                    XParamUtils.getBoolean(getAttribute(EXTERNAL_ATTRIBUTE, sub), false));
        }
        return null;
    }

    public static boolean firmAuthorized(String firm) {
        Subject subject = getSubject();
        if(isAuthenticated(subject)) {
            // the local context has no firm context (firmContext ignores it): its signed-in users are its own
            return WebContext.INSTANCE.cache().localContext(firm) || !CollectionUtils.isEmpty(firmContext(subject, firm));
        }
        return true;
    }

    public static String firmSharedDomain() {
        return getAttribute(FIRM_SHARED_DOMAIN);
    }

    public static String getPrincipal() {
        return getPrincipal(getSubject());
    }

    public static String getPrincipal(final Subject subject) {
        if(subject != null) {
            try {
                // User is authenticated.
                Object prin = subject.getPrincipal();
                return prin == null ? "" : prin.toString();
            } catch (Throwable e) {}
        }
        return "";
    }

    /**
     * <p>Check if the subject user's has all of the specified roles</p>
     *
     * <p>Sometimes we need to check specified data service roles on current
     * user's role.</p>
     * <ul>
     *   <li>Cloud shared data services.</li>
     *   <li>Client's own non-shared services.</li>
     * </ul>
     *
     * @param roleVals The services identifiers.
     * @return The user must have all of the service roles.
     */
    public static boolean matchedRoles(final AbstractBaseAction act, final String... roleVals) {
        return matchedRoles(act, getSubject(), roleVals);
    }

    /**
     * Check with the current context subject. Since the external operation may not inherit
     * old identity, it must set the current account information
     * to the background thread and this subject identity.
     *
     * @param act Task action.
     * @param sub Current operation subject.
     * @param roleVals The permission set to check with service.
     * @return Matched or not with service roles.
     */
    public static boolean matchedRoles(final AbstractBaseAction act, final Subject sub, final String... roleVals) {
        if (sub == null) {
            return false;
        }
        return matchedRoles(sub, act.getSitePrefix(), act.getFirmPrefix(), roleVals);
    }

    public static boolean matchedRoles(final Subject subject, String prefix, String firmPrefix,
            final String[] roleVals) {
        if (subject == null || !isAuthenticated(subject)) {
            return false;
        }

        prefix = StringUtils.hasLength(prefix) ? prefix : "xsite";
        firmPrefix = StringUtils.hasLength(firmPrefix) ? firmPrefix : WebContext.INSTANCE.cache().getWebContext();

        logger.debug("prefix: {} and firmPrefix : {}", prefix, firmPrefix);
        if (CloudAASService.INSTANCE.cache().isMultitenant(firmPrefix)) {
            logger.debug("Multitenant role check...");
            return matchedRoles(subject, firmPrefix, roleVals, false);
        }

        if (roleVals == null || roleVals.length == 0) {
            return true;
        }
        for (String roleVal : roleVals) {
            if (!"*".equals(roleVal)) {
                roleVal = AclManager.INSTANCE.getRole(roleVal);
                String dsRole = prefix + "_" + roleVal;
                logger.debug("Role {} in dataservice matched.", dsRole);

                if (!subject.hasRole(dsRole)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * <p>Defined multitenant user role resolver.</p>
     *
     * <p>Check with firm's role settings.</p>
     *
     * @param firmPrefix The context key related to firm definition.
     * @param roleVals The service path values.
     * @param defaultResult The default result must be matched with definition.
     * @return Current user role satisfied with roles set or not.
     */
    public static boolean matchedRoles(final String firmPrefix, final String[] roleVals, final boolean defaultResult) {
        return matchedRoles(getSubject(), firmPrefix, roleVals, defaultResult);
    }

    private static boolean matchedRoles(final Subject sub, final String firmPrefix, final String[] roleVals, final boolean defaultResult) {
        // The firm prefix required is multitenant.
        if (CloudAASService.INSTANCE.cache().isMultitenant(firmPrefix)) {
            logger.debug("Role check with {} prefix!", firmPrefix);
            List<String> roles = firmContext(sub, firmPrefix);
            if (CollectionUtils.isEmpty(roles)) {
                logger.debug("Role of {} firm is empty!", firmPrefix);
                return false;
            }

            if (roleVals == null || roleVals.length == 0) {
                return defaultResult;
            }

            for (String path : roleVals) {
                if (!"*".equals(path)) {
                    final String site = AclManager.INSTANCE.getRole(path);
                    if (!roles.contains(site)) {
                        logger.debug("Role {} is denied by {} firm!", site, firmPrefix);
                        return false;
                    }
                }
            }
            return true;
        }
        return defaultResult;
    }

    /**
     * <p>Check if the subject user's has all of the specified permissions</p>
     *
     * @param permissions The permission set to check with subject.
     * @return The client satisfied with permissions set or not.
     */
    public static boolean isPermitted(String... permissions) {
        Subject subject = getSubject();
        if (subject == null) {
            return false;
        }
        return isPermitted(subject, permissions);
    }

    /**
     * Checks if user is with the specified permissions.
     *
     * @param subject The shiro target subject.
     * @param permissions The permissions to check with subject.
     * @return The user satisfied with permissions set or not.
     */
    public static boolean isPermitted(final Subject subject, final String[] permissions) {
        if(!isAuthenticated(subject)) {
            return false;
        }

        for (String perm : permissions) {
            if(!subject.isPermitted(perm)) {
                return false;
            }
        }
        return true;
    }

    public static String getAlgorithm() {
        String algorithm = CloudAASService.INSTANCE.cache().getEncrypt();
        if (!StringUtils.hasLength(algorithm)) {
            algorithm = "MD5";
        }
        return algorithm;
    }

    public static String getMD5Password(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance(getAlgorithm());
            md.update(password.getBytes());
            byte[] passwordDigest = md.digest();
            return Hex.encodeHexString(passwordDigest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Unknown digest algorithm: " + getAlgorithm(), e);
        } catch (Throwable e) {}
        return password;
    }
}
