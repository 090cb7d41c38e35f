/*
 * Holds the authentication setup in one shared CloudCacheAccount. That object is both the
 * "simple-account" cache of CacheAccountDTO by login and the holder of service settings and flags.
 * buildAccount fills this state from two Ini sections. The first names the service classes and
 * flags, and the second lists login accounts with passwords and roles. Callers then read the
 * settings through the getters. The OAuth and attribute services are kept only as classes and are
 * instantiated anew on each request.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CacheAccountDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.CloudAppRestriction;
import com.inet.xportal.web.security.CloudAttributeService;
import com.inet.xportal.web.security.CloudAuthenticatingService;
import com.inet.xportal.web.security.CloudMultitenant;
import com.inet.xportal.web.security.CloudRoleService;
import com.inet.xportal.web.security.OAuthService;
import com.inet.xportal.web.security.impl.SimpleAttributeService;
import com.inet.xportal.web.security.impl.SimpleAuthenticatingService;
import com.inet.xportal.web.security.impl.SimpleOAuthService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;

public enum CloudAASService {
    INSTANCE;

    private final CloudCacheAccount instance = new CloudCacheAccount();

    public CloudCacheAccount cache() {
        return instance;
    }

    /**
     * Returns null until buildAccount has run with a non-null section, because caasService has no
     * initial value.
     */
    public CloudAuthenticatingService getCloudAASService() {
        return cache().getCaasService();
    }

    /**
     * Keys are matched without regard to case, and keys not listed are ignored.
     */
    public void buildAccount(final Ini.Section section, final Ini.Section loginSection) {
        if (null != section) {
            // default build account
            String serviceRole = null;
            // The role, exrole, multitenant and restriction class names are only collected during
            // the loop. They are applied afterwards because they must attach to the authenticating
            // service, and the "service" key that sets it may appear anywhere in the section.
            String serviceExrole = null;
            String serviceMultitenant = null;
            String appRestriction = null;
            for (String key : section.keySet()) {
                if ("anonymous".equalsIgnoreCase(key)) {
                    // Boolean.TRUE is passed as the default for this key and for
                    // "service.multitenant.inherit".
                    cache().anonymous = XParamUtils.getBoolean(section.get(key).trim(), Boolean.TRUE);
                } else if ("encrypt".equalsIgnoreCase(key)) {
                    cache().encrypt = section.get(key).trim();
                } else if ("service".equalsIgnoreCase(key)) {
                    // The value is a class name that Shiro's ClassUtils loads and instantiates.
                    // The result is cast to CloudAuthenticatingService, so a class of another type
                    // throws ClassCastException out of buildAccount.
                    cache().caasService = (CloudAuthenticatingService) ClassUtils.newInstance(section.get(key).trim());
                } else if ("service.role".equalsIgnoreCase(key)) {
                    serviceRole = section.get(key).trim();
                } else if ("service.exrole".equalsIgnoreCase(key)) {
                    serviceExrole = section.get(key).trim();
                } else if ("service.multitenant".equalsIgnoreCase(key)) {
                    serviceMultitenant = section.get(key).trim();
                } else if ("service.restriction".equalsIgnoreCase(key)) {
                    appRestriction = section.get(key).trim();
                } else if ("service.multitenant.inherit".equalsIgnoreCase(key)) {
                    cache().roleinherit = XParamUtils.getBoolean(section.get(key).trim(), Boolean.TRUE);
                } else if ("service.oauth".equalsIgnoreCase(key)) {
                    // Only the class is stored here, and getOauthService builds an instance each
                    // time it is called. The "service.attribute" key is handled the same way.
                    cache().oauthServiceClzz = ClassUtils.forName(section.get(key).trim());
                } else if ("service.attribute".equalsIgnoreCase(key)) {
                    cache().attributeServiceClzz = ClassUtils.forName(section.get(key).trim());
                }
            }
            // Without a "service" key, and with no service left from an earlier call,
            // SimpleAuthenticatingService is used, so the setters below always have a target.
            if (null == cache().getCaasService()) {
                cache().caasService = new SimpleAuthenticatingService();
            }
            if (StringUtils.hasLength(serviceRole)) {
                cache().getCaasService()
                        .setRoleService((CloudRoleService) ClassUtils.newInstance(serviceRole));
            }
            if (StringUtils.hasLength(serviceExrole)) {
                cache().getCaasService()
                        .setExRoleService((CloudRoleService) ClassUtils.newInstance(serviceExrole));
            }
            // Giving a multitenant class both sets the multitenant flag and attaches an instance
            // of that class. Without the key, the flag keeps its earlier value, which is false by
            // default.
            if (StringUtils.hasLength(serviceMultitenant)) {
                cache().multitenant = true;
                cache().getCaasService().setRoleMultitenant(
                        (CloudMultitenant) ClassUtils.newInstance(serviceMultitenant));
            }
            if (StringUtils.hasLength(appRestriction)) {
                cache().getCaasService().setAppRestriction(
                        (CloudAppRestriction) ClassUtils.newInstance(appRestriction));
            }

        }
        // Each login's value is tokenized into pairs. A "pwd" pair gives the password, and every
        // other pair expands into roles named key_value, one per comma-separated value. For
        // example, the pairs ["app", "admin,user"] and ["pwd", "secret"] give the password
        // "secret" and the roles "app_admin,app_user". Pairs whose length is not two are skipped.
        if (null != loginSection) {
            for (String login : loginSection.keySet()) {
                String properties = loginSection.get(login).trim();
                List<String[]> profiles = ConfigureLoader.INSTANCE.tokenize(properties);
                String password = "";
                String roles = "";
                // delim starts empty, so the first role gets no leading comma, and it becomes ","
                // after the first role is added.
                String delim = "";
                for (String[] profile : profiles) {
                    if (profile.length == 2) {
                        if ("pwd".equalsIgnoreCase(profile[0])) {
                            password = profile[1].trim();
                            continue;
                        } else {
                            for (String role : profile[1].trim().split(",")) {
                                roles += delim + profile[0].trim() + "_" + role.trim();
                                delim = ",";
                            }
                        }

                    }
                }
                // An account is created only when both a password and at least one role were
                // found. A later entry with the same trimmed login replaces the earlier account.
                if (StringUtils.hasLength(roles) && StringUtils.hasLength(password)) {
                    cache().addAccount(login.trim(), password.toCharArray(), roles);
                }
            }
        }

    }

    /**
     * Defines and implements a cache manager for CloudAuthenticatingService.
     *
     * @see CloudAuthenticatingService
     */
    public class CloudCacheAccount extends LocalCacheManager<CacheAccountDTO> {
        /**
         * Set only by buildAccount, either from the "service" key or to the simple default.
         */
        private CloudAuthenticatingService caasService;
        /**
         * Stored as a Class and instantiated on each getOauthService call. The default is
         * SimpleOAuthService.
         */
        private Class<?> oauthServiceClzz = SimpleOAuthService.class;
        // CAS服务配置信息
        private String casServerUrlPrefix = null;
        private String casService = null;
        private String casScheme = "http";
        private String failureUrl = null;

        /**
         * Turned on by buildAccount when "service.multitenant" is given, or through
         * setMultitenant.
         */
        private boolean multitenant = false;
        private boolean roleinherit = true;
        private boolean oauthClient = false;
        private boolean anonymous = true;
        /**
         * "MD5" unless the "encrypt" key gives another value.
         */
        private String encrypt = "MD5";
        /**
         * Changes only through setMultidomain.
         */
        private int multidomain = 0;
        private Class<?> attributeServiceClzz = SimpleAttributeService.class;

        private CloudCacheAccount() {
            super("simple-account");
        }

        /**
         * Get the service who processes Cloud user authentication.
         *
         * @return CloudAuthenticatingService
         * @see CloudAuthenticatingService
         */
        public CloudAuthenticatingService getCaasService() {
            return caasService;
        }

        /**
         * Builds a new instance on each call. Any exception, including a failed cast, falls back
         * to a new SimpleOAuthService.
         */
        public OAuthService getOauthService() {
            try {
                return (OAuthService) ClassUtils.newInstance(oauthServiceClzz);
            } catch (Exception e) {
                return new SimpleOAuthService();
            }
        }

        /**
         * Get the casServerUrlPrefix.
         *
         * @return String
         */
        public String getCasServerUrlPrefix() {
            return casServerUrlPrefix;
        }

        /**
         * Sets the casServerUrlPrefix.
         *
         * @param casServerUrlPrefix
         *            The casServerUrlPrefix to set
         */
        public void setCasServerUrlPrefix(final String casServerUrlPrefix) {
            this.casServerUrlPrefix = casServerUrlPrefix;
        }

        /**
         * Get the casService.
         *
         * @return String
         */
        public String getCasService() {
            return casService;
        }

        /**
         * Sets the casService.
         *
         * @param casService
         *            The casService to set
         */
        public void setCasService(final String casService) {
            // Also sets WebContext's domain path, so changing the CAS service changes that path
            // too.
            this.casService = casService;
            WebContext.INSTANCE.cache().setDomainPath(casService);
        }

        /**
         * Get the casScheme.
         *
         * @return String
         */
        public String getCasScheme() {
            return casScheme;
        }

        /**
         * Sets the casScheme.
         *
         * @param casScheme
         *            The casScheme to set
         */
        public void setCasScheme(final String casScheme) {
            this.casScheme = casScheme;
        }

        /**
         * Get the failureUrl.
         *
         * @return String
         */
        public String getFailureUrl() {
            return failureUrl;
        }

        /**
         * Sets the failureUrl.
         *
         * @param failureUrl
         *            The failureUrl to set
         */
        public void setFailureUrl(final String failureUrl) {
            this.failureUrl = failureUrl;
        }

        /**
         * Builds a new instance on each call. Any exception, including a failed cast, falls back
         * to a new SimpleAttributeService.
         */
        public CloudAttributeService getAttributeService() {
            try {
                return (CloudAttributeService) ClassUtils.newInstance(attributeServiceClzz);
            } catch (Exception e) {
                return new SimpleAttributeService();
            }
        }

        /**
         * If the multitenant application;
         *
         * @return TRUE/FALSE.
         */
        public boolean isMultitenant() {
            return multitenant;
        }

        /**
         * true only when multitenancy is on and WebContext does not treat the given site id as its
         * local context.
         */
        public boolean isMultitenant(final String currentSiteId) {
            return multitenant && !WebContext.INSTANCE.cache().localContext(currentSiteId);
        }

        /**
         * If supporting sharing of roles between different sites;
         *
         * @return TRUE/FALSE.
         */
        public boolean isRoleInherit() {
            return roleinherit;
        }

        /**
         * Get the multidomain.
         *
         * @return int
         */
        public int getMultidomain() {
            return multidomain;
        }

        public void setMultidomain(final int multidomain) {
            this.multidomain = multidomain;
        }

        /**
         * If anonymous.
         */
        public boolean isAnonymous() {
            return anonymous;
        }

        /**
         * MD5 DEFAULT.
         */
        public String getEncrypt() {
            return encrypt;
        }

        /**
         * Sets the multi-tenant.
         *
         * @param multitenant
         *            The multitenant to set.
         */
        public void setMultitenant(final boolean multitenant) {
            this.multitenant = multitenant;
        }

        /**
         * Sets the oauthClient.
         *
         * @param oauthClient
         *            The oauthClient to set.
         */
        public void setOauthClient(final boolean oauthClient) {
            this.oauthClient = oauthClient;
        }

        /**
         * Get the oauthClient.
         *
         * @return boolean
         */
        public boolean isOauthClient() {
            return oauthClient;
        }

        public void addAccount(final String account, final char[] password, final String roles) {
            // Delegates with a null salt.
            addAccount(account, password, roles, null);
        }

        public void addAccount(final String account, final char[] password, final String roles, final String salt) {
            // Replaces any account already stored under the same name.
            setItem(account, new CacheAccountDTO(password, roles, salt));
        }

    }

}
