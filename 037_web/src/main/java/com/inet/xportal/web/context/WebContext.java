/*
 * Holds one WebContextManager per JVM for deployment-wide settings: paths, domains, the site
 * prefix, the application-to-pattern map and the module list. It resolves beans from CDI, Spring
 * or EJB lookups through JNDI. Every call to cache() re-runs the BeanManager lookup while none has
 * been found, so a manager that is missing at startup can still be picked up later. Enum-level
 * methods check for an active request scope, either a Struts ActionContext or a Weld
 * BoundRequestContext. They start and end bound scopes and read or create per-request objects in
 * the context map of WebRequestScope. Application names are chosen by matching request paths
 * against Ant patterns registered from an Ini section.
 */
package com.inet.xportal.web.context;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.facade.SmartEjbLookup;
import com.inet.xportal.web.transaction.JTASupported;
import com.inet.xportal.web.util.NetworkUtil;
import com.opensymphony.xwork2.ActionContext;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.websocket.WebSocketContainer;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jboss.weld.context.bound.BoundRequestContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The Defined Bean context life cycle and Web entry point.
 * @see WebContextManager
 */
public enum WebContext {

    /**
     * The single enum constant; its manager is built while the enum initialises, so the first JNDI
     * lookup happens then.
     */
    INSTANCE;

    /**
     * Non-static inner class, so it reaches the enum through INSTANCE or WebContext.this; its
     * fields are plain and unsynchronised.
     */
    public class WebContextManager {

        /**
         * CDI BeanManager from JNDI; stays null after a failed lookup until initiation succeeds or
         * setBeanManager supplies one.
         */
        private BeanManager context;

        /**
         * Spring context; the getSpringBean methods return null while it is unset.
         */
        private ConfigurableApplicationContext springCtx;

        private WebSocketContainer socketContainer = null;

        private boolean injectAction = false;

        /**
         * webPath and staticPath both start empty, so staticServer() is false until one of them is
         * changed.
         */
        private String webPath = "";
        private String staticPath = "";
        private boolean localStatic = false;

        private boolean webdeploy = true;

        /* cached web context name, derived from the context path */
        private String firmContext = null;

        /**
         * Raw context path such as "/portal/"; getWebContext strips it to "portal".
         */
        private String ctxPath = null;

        /**
         * Holds only scheme, host and port; setDomainPath cuts off anything after them.
         */
        private String domainPath = null;

        private String cloudDomain = null;

        private String clusterName = null;

        /* application name to path pattern of multi apps configurations */
        private final Map<String, String> multiapp = new HashMap<>();

        /**
         * Vector is synchronised; the list is handed out directly for callers to fill.
         */
        private final List<String> languages = new Vector<>();

        /**
         * getSitePrefix falls back to "smartcloud" if this is set to null or empty.
         */
        private String sitePrefix = "xsite";
        private String siteID = "100272-0000-222-333-210879";

        private String siteName;

        private boolean subdomain = false;

        private String firmDomain, accountDomain;

        private long version = 0;

        private final AntPathMatcher apppattern = new AntPathMatcher();

        /**
         * Filled lazily by hostAddress() and reused afterwards.
         */
        private String tcpIP = null;

        /** The system storage quota in GB; 0 or less means no limit. */
        private int quotation = 0;

        /**
         * Replaced as a whole by setModules.
         */
        private final List<String> modules = new ArrayList<>();

        /* local context path */
        private final List<String> localctx = new ArrayList<>();

        /**
         * Private, so the enum field is the only instance; the four names it registers always
         * count as local in localContext.
         */
        private WebContextManager() {
            initiation();
            localCtxReg("xportal");
            localCtxReg("site");
            localCtxReg("xsite");
            localCtxReg("smartcloud");
        }

        /**
         * The contains check keeps the list free of duplicates.
         */
        public void localCtxReg(String path) {
            if (!localctx.contains(path)) {
                localctx.add(path);
            }
        }

        /**
         * Returns this so cache() can chain it on every call; while context is null, each call
         * repeats the JNDI lookup.
         */
        private WebContextManager initiation() {
            if (context == null) {
                try {
                    context = (BeanManager) new InitialContext().lookup("java:comp/BeanManager");
                } catch (Throwable ex) {
                    // Any failure, including a missing JNDI environment outside a container,
                    // leaves the manager null instead of propagating.
                    context = null;
                }
            }
            return this;
        }

        public void springContext(ConfigurableApplicationContext ctx) {
            springCtx = ctx;
        }

        public void setWebSocketContainer(WebSocketContainer socketContainer) {
            this.socketContainer = socketContainer;
        }

        public boolean isWebdeploy() {
            return webdeploy;
        }

        public void setWebdeploy(boolean webdeploy) {
            this.webdeploy = webdeploy;
        }

        public String getSitePrefix() {
            // Both null and "" count as unset here.
            return StringUtils.hasLength(sitePrefix) ? sitePrefix : "smartcloud";
        }

        public void setSitePrefix(String sitePrefix) {
            this.sitePrefix = sitePrefix;
        }

        public String getSiteID() {
            return siteID;
        }

        public void setSiteID(String siteID) {
            this.siteID = siteID;
        }

        /**
         * clear the site prefix
         * @param site input path
         * @return clear path
         */
        public String getFirmPrefix(String site) {
            // Local names, including null and empty, map to the web context name, e.g. "site"
            // gives "portal" for context path "/portal"; any other value such as "acme" is
            // returned unchanged.
            if (localContext(site)) {
                return INSTANCE.cache().getWebContext();
            }
            return site;
        }

        public void setModules(List<String> modules) {
            // The list is cleared before copying, so the argument must not be the list returned by
            // getModules(), and a null argument throws from addAll.
            getModules().clear();
            getModules().addAll(modules);
        }

        public List<String> getModules() {
            return modules;
        }

        /**
         * @param target path check to local list
         * @return true if find
         */
        public boolean localContext(String target) {
            // True for null or empty input, registered local names, the stripped web context name,
            // or the effective site prefix.
            return !StringUtils.hasLength(target)
                    || localctx.contains(target)
                    || INSTANCE.cache().getWebContext().equals(target)
                    || getSitePrefix().equals(target);
        }

        public String getClusterName() {
            return clusterName;
        }

        public void setClusterName(String clusterName) {
            this.clusterName = clusterName;
        }

        /**
         * @return deployment version
         */
        public long getVersion() {
            return version;
        }

        public void setVersion(long version) {
            this.version = version;
        }

        public String getServerAlias() {
            // Read from the loaded configuration on each call, not cached here.
            return ConfigureLoader.INSTANCE.ini().getServerAlias();
        }

        /**
         * @return true if site with sub domain
         */
        public boolean isSubdomain() {
            return subdomain;
        }

        public void setSubdomain(boolean subdomain) {
            this.subdomain = subdomain;
        }

        public String getFirmDomain() {
            return firmDomain;
        }

        public void setFirmDomain(String firmDomain) {
            this.firmDomain = firmDomain;
        }

        public String getAccountDomain() {
            return accountDomain;
        }

        public void setAccountDomain(String accountDomain) {
            this.accountDomain = accountDomain;
        }

        /**
         * @return site name
         */
        public String getSiteName() {
            return siteName;
        }

        public void setSiteName(String siteName) {
            this.siteName = siteName;
        }

        /**
         * @return the languages
         */
        public List<String> getLanguages() {
            return languages;
        }

        public String getWebPath() {
            return webPath;
        }

        public String getStaticPath() {
            return staticPath;
        }

        public boolean staticServer() {
            // Compares by value; a null webPath would throw here, so setWebPath needs a non-null
            // value.
            return !webPath.equals(staticPath);
        }

        public void setWebPath(String webPath) {
            this.webPath = webPath;
        }

        public void setStaticPath(String staticPath) {
            this.staticPath = staticPath;
        }

        /**
         * Setter and getter share the name localStatic; the flag chooses the first branch of
         * staticContentPath.
         */
        public void localStatic(boolean loca) {
            this.localStatic = loca;
        }

        public boolean localStatic() {
            return localStatic;
        }

        /**
         * @return current domain path, e.g. http://localhost:8080
         */
        public String getDomainPath() {
            return domainPath;
        }

        /**
         * @param xusr login xusr key
         * @return true if local context
         */
        public boolean notMultitenantRequest(String xusr) {
            // Delegates to localContext, so an empty xusr or one equal to a local name counts as
            // non-multitenant.
            return WebContext.this.cache().localContext(xusr);
        }

        public void setDomainPath(String domainPath) {
            // Null or empty input is ignored, keeping the previous value.
            if (StringUtils.hasLength(domainPath)) {
                int idx = domainPath.indexOf("//");
                if (idx >= 0) {
                    idx = domainPath.indexOf("/", idx + 3);
                    if (idx > 0) {
                        domainPath = domainPath.substring(0, idx);
                    }
                }
                // Input without "//" is stored as given.
                this.domainPath = domainPath;
            }
        }

        public String getCloudDomain() {
            return cloudDomain;
        }

        public void setCloudDomain(String cloudDomain) {
            this.cloudDomain = cloudDomain;
        }

        /**
         * A value of 0 or less means no limit.
         */
        public int getQuotation() {
            return quotation;
        }

        public void setQuotation(int quotation) {
            this.quotation = quotation;
        }

        public String getApplication() {
            // With no path, the result is the web context name or the first registered
            // application.
            return getApplication("");
        }

        /**
         * @param path input path
         * @return name of application
         */
        public String getApplication(String path) {
            // Order of resolution: no applications gives the web context name. One application, or
            // an empty path, gives the first key. A path that is itself a registered name comes
            // back as is. Otherwise the first name whose pattern matches is used; if none match,
            // the remembered name or the first key is returned.
            if (CollectionUtils.isEmpty(multiapp)) {
                return getWebContext();
            } else if (multiapp.size() == 1 || !StringUtils.hasLength(path)) {
                // With several entries, which key comes first depends on HashMap iteration order,
                // not on registration order.
                return multiapp.keySet().iterator().next();
            }
            if (localApplication(path)) {
                return path;
            }
            String none = "";
            for (String name : multiapp.keySet()) {
                String pattern = multiapp.get(name);
                if (!StringUtils.hasLength(pattern)) {
                    none = name;
                } else if (apppattern.match(pattern, path)) {
                    return name;
                }
            }
            return (StringUtils.hasLength(none)) ? none : multiapp.keySet().iterator().next();
        }

        public void setApplication(String name, String pattern) {
            // A null or empty name is ignored; an empty pattern stores the name itself as the
            // pattern, and a repeated name overwrites its earlier pattern.
            if (StringUtils.hasLength(name)) {
                if (StringUtils.hasLength(pattern)) {
                    multiapp.put(name, pattern);
                } else {
                    multiapp.put(name, name);
                }
            }
        }

        /**
         * @param webc configuration section
         */
        public void registerApplication(Ini.Section webc) {
            String[] apps = ConfigureLoader.INSTANCE.ini().applications(webc);
            if (apps != null && apps.length > 0) {
                for (String app : apps) {
                    String apppre = ConfigureLoader.INSTANCE.ini().appPrefix(webc, app);
                    if (webc.containsKey(apppre + "pattern")) {
                        setApplication(app, webc.get(apppre + "pattern").trim());
                    } else {
                        setApplication(app, "");
                        setApplication(app, getSitePrefix() + "/**");
                    }
                }
            } else {
                // Without configured applications, the web context name becomes the only
                // application, with the site-prefix pattern.
                setApplication(getWebContext(), "");
                setApplication(getWebContext(), getSitePrefix() + "/**");
            }
        }

        /**
         * @param xusr current user
         * @param app  path of application
         * @return application data if find for current user
         */
        public ApplicationDTO hasApplication(String xusr, String app) {
            return hasApplication(xusr, app, "");
        }

        /**
         * @param xusr  current user
         * @param app   path of application
         * @param organ if exists
         * @return application data if find for current user
         */
        public ApplicationDTO hasApplication(String xusr, String app, String organ) {
            // The result is never null: an empty app, a null lookup or a user with no multitenant
            // roles each yield an empty ApplicationDTO.
            if (!StringUtils.hasLength(app)) {
                return new ApplicationDTO();
            }
            // Looks the application up by organ, app and user in the configured service context.
            ApplicationDTO dto = ConfigureLoader.INSTANCE.ini().getServiceContext().appByOrganId(organ, app, xusr);
            if (dto != null && StringUtils.hasLength(dto.getModule()) && StringUtils.hasLength(xusr)) {
                // Local applications and local modules skip the role check. Foreign modules need
                // at least one role from multitenantRoleBuilder; if it returns some, the found dto
                // is returned below.
                if (localApplication(app) || localContext(dto.getModule())) {
                    return dto;
                } else if (CollectionUtils.isEmpty(
                        CloudAASService.INSTANCE.getCloudAASService().multitenantRoleBuilder(xusr, dto.getModule(), false))) {
                    return new ApplicationDTO();
                }
            }
            return (dto == null) ? new ApplicationDTO() : dto;
        }

        public Set<String> getMultiapp() {
            // A live key-set view: it reflects later registrations, and removals through it change
            // the map.
            return multiapp.keySet();
        }

        public boolean localApplication(String name) {
            return multiapp.containsKey(name);
        }

        public String getCtxPath() {
            return ctxPath;
        }

        public String getWebContext() {
            // Once non-empty, the result is cached, so a later setCtxPath has no effect. A null or
            // empty ctxPath is retried on each call and yields that value.
            if (StringUtils.hasLength(firmContext)) {
                return firmContext;
            }
            firmContext = getCtxPath();
            if (StringUtils.hasLength(firmContext)) {
                // Only one leading and one trailing slash are stripped: "/portal/" becomes
                // "portal".
                if (firmContext.startsWith("/")) {
                    firmContext = firmContext.substring(1);
                }
                if (firmContext.endsWith("/")) {
                    firmContext = firmContext.substring(0, firmContext.length() - 1);
                }
            }
            return firmContext;
        }

        public void setCtxPath(String ctxPath) {
            // Takes effect for getWebContext only if set before its first non-empty result.
            this.ctxPath = ctxPath;
        }

        public void setBeanManager(final BeanManager beanManager) {
            this.context = beanManager;
        }

        public BeanManager getBeanManager() {
            return this.context;
        }

        /**
         * @param <T> object type
         * @param beanType bean to search
         * @return Spring bean
         */
        public <T> T getSpringBean(Class<T> beanType) {
            // Uses Spring's type lookup, which throws when no bean or more than one bean matches.
            return (springCtx != null) ? springCtx.getBean(beanType) : null;
        }

        /**
         * @param <T> object type
         * @param beanType bean to search
         * @return Spring bean with autowired
         */
        public <T> T getSpringAutowireBean(Class<T> beanType) {
            // Looks up through the autowire-capable factory instead of the context itself.
            return (springCtx != null) ? springCtx.getAutowireCapableBeanFactory().getBean(beanType) : null;
        }

        public <T> T getBean(Class<T> clazz) {
            // CDI lookup by type; returns null when no bean matches.
            return getContextualInstance(getBeanManager(), clazz);
        }

        public <T> T getBean(final String name, final Class<T> objectClazz) {
            // CDI lookup by EL name, falling back to lookup by type.
            return getContextualInstance(getBeanManager(), objectClazz, name);
        }

        public void setInjectAction(boolean injectAction) {
            this.injectAction = injectAction;
        }

        public boolean isInjectAction() {
            return injectAction;
        }

        protected <T> T getContextualInstance(final BeanManager manager, final Class<T> type) {
            T result = null;
            // No qualifiers are passed, so CDI uses the @Default qualifier; resolve picks one bean
            // from several or throws if they stay ambiguous.
            Set<Bean<?>> bean = manager.getBeans(type, new Annotation[0]);
            if (bean != null && !bean.isEmpty()) {
                Bean<?> resolvedBean = manager.resolve(bean);
                if (resolvedBean != null) {
                    CreationalContext<?> ctx = manager.createCreationalContext(resolvedBean);
                    if (ctx != null) {
                        // Returns a contextual reference; for normal-scoped beans this is a client
                        // proxy bound to the current context.
                        result = (T) manager.getReference(resolvedBean, type, ctx);
                    }
                }
            }
            return result;
        }

        protected <T> T getContextualInstance(BeanManager manager, Class<T> type, String name) {
            T result = null;
            // Every step that fails by name (no beans, no resolution, no creational context) falls
            // back to the lookup by type.
            Set<Bean<?>> bean = manager.getBeans(name);
            if (bean != null && !bean.isEmpty()) {
                Bean<?> resolvedBean = manager.resolve(bean);
                if (resolvedBean != null) {
                    CreationalContext<?> ctx = manager.createCreationalContext(resolvedBean);
                    if (ctx != null) {
                        result = (T) manager.getReference(resolvedBean, type, ctx);
                    } else {
                        result = getContextualInstance(manager, type);
                    }
                } else {
                    result = getContextualInstance(manager, type);
                }
            } else {
                result = getContextualInstance(manager, type);
            }
            return result;
        }

        public <T> T getEJB(String module, String beanName) {
            // Cast is unchecked; a wrong T surfaces as ClassCastException at the caller's
            // assignment.
            return (T) getEJB(module, beanName, null);
        }

        public <T> T getEJB(String module, String beanName, String sessionType) {
            return (T) getEJB(module, beanName, sessionType, null);
        }

        public <T> T getEJB(String module, String beanName, String sessionType, String viewClassName) {
            try {
                // SmartEjbLookup builds the full JNDI name from module, bean name, session type
                // and view class, then looks it up in its naming context.
                return (T) SmartEjbLookup.INSTANCE
                        .context()
                        .getContext().lookup(
                                SmartEjbLookup.INSTANCE
                                        .context()
                                        .getFullBeanPath(
                                                module,
                                                beanName,
                                                sessionType,
                                                viewClassName
                                        )
                        );
            } catch (NamingException ex) {
                // Lookup failures return null instead of throwing.
                return null;
            }
        }

        public String getPublishedPath(String module) {
            // Builds webPath + site/published/<module> through FileUtil.folderBuilder.
            return FileUtil.folderBuilder(
                    INSTANCE.cache().getWebPath(),
                    new String[]{"site", "published", module}
            );
        }

        public String staticContentPath() {
            // Local static content lives under staticPath/site. Otherwise the web path is used
            // unless a file server is configured, in which case the result is "".
            if (localStatic) {
                return FileUtil.folderBuilder(staticPath, new String[]{"site"});
            }
            return (!ConfigureLoader.INSTANCE.fileserver())
                    ? FileUtil.folderBuilder(INSTANCE.cache().getWebPath(), new String[]{"site"}) : "";
        }

    }

    /**
     * Created once while the enum initialises; cache() is the only way in.
     */
    private final WebContextManager instance = new WebContextManager();

    /**
     * @return Context manager
     */
    public WebContextManager cache() {
        // Every call runs initiation(), which costs nothing once the BeanManager is set.
        return instance.initiation();
    }

    /**
     * @return Server temp Folder in absolute fashion
     */
    public String tmpSystemPath() {
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * Cache ip of server,
     * @return server host IP
     */
    public String hostAddress() {
        // Resolves the IPv4 address once and caches it in the manager; an empty or null result is
        // retried on the next call.
        if (!StringUtils.hasLength(cache().tcpIP)) {
            cache().tcpIP = NetworkUtil.getIP4Address();
        }
        return cache().tcpIP;
    }

    public WebSocketContainer getWebSocketContainer() {
        return cache().socketContainer;
    }

    public JTASupported getTx() {
        // Transaction support comes from CDI and is null when no JTASupported bean exists.
        return cache().getBean(JTASupported.class);
    }

    /**
     * @return true if in Web Request Scope
     */
    public boolean webReqScope() {
        // ActionContext is a Struts thread-local; any failure, such as Struts being absent, counts
        // as no web request.
        try {
            if (ActionContext.getContext() == null) {
                return false;
            }
        } catch (Throwable ex) {
            return false;
        }
        return true;
    }

    public boolean boundReqScope(final BoundRequestContext ctx) {
        try {
            // isActive failures, e.g. outside a Weld container, are treated as inactive.
            return ctx != null && ctx.isActive();
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * @param bound {@link BoundRequestContext} scope
     * @param holder data storage to associate with the scope
     */
    public void scopeStart(final BoundRequestContext bound, final Map<String, Object> holder) {
        // Skips when a web or bound scope is already active so an outer scope is not replaced;
        // storage is associated before activation, as Weld's bound contexts require.
        if (bound != null && !scopeCtx(bound)) {
            bound.associate(holder);
            bound.activate();
        }
    }

    /**
     * @param bound {@link BoundRequestContext} new object in scope
     * @param holder data to clear before end
     */
    public void scopeEnd(final BoundRequestContext bound, final Map<String, Object> holder) {
        // Invalidate destroys the scoped beans, calling WebRequestScope.destroy, before
        // deactivating and releasing the storage. It does not check webReqScope, so it ends any
        // active bound context passed in.
        if (bound != null && bound.isActive()) {
            bound.invalidate();
            bound.deactivate();
            bound.dissociate(holder);
        }
    }

    /**
     * @param bound the {@link BoundRequestContext} scope
     * @return true if scope is ready
     */
    public boolean scopeCtx(final BoundRequestContext bound) {
        // An active Struts action context counts as ready even if the bound context is inactive.
        if (webReqScope()) {
            return true;
        }
        return boundReqScope(bound);
    }

    /**
     * @return {@link WebRequestScope} or null without web request
     */
    public WebRequestScope getWebscope() {
        // Returns null outside a Struts action context, even while a bound scope is active.
        if (webReqScope()) {
            return cache().getBean(WebRequestScope.class);
        }
        return null;
    }

    /**
     * @param <T>   expect type
     * @param cname key to search
     * @return scoped object or {@code null} if has not in context
     */
    public <T> T requestContext(String cname) {
        WebRequestScope scope = getWebscope();
        // The containsKey check avoids a lookup for missing keys; a stored value is cast unchecked
        // to T.
        if (scope != null && scope.getContext().containsKey(cname)) {
            return (T) scope.getContext().get(cname);
        }
        return null;
    }

    /**
     * @param <T>     expect type
     * @param cname   key for new object
     * @param objectClazz bean to inject
     * @return new scoped object into context
     */
    public <T> T requestContext(String cname, Class<T> objectClazz) {
        WebRequestScope scope = getWebscope();
        // Without a request scope, nothing is cached: each call builds a new bean, trying by type
        // first and then by name.
        if (scope == null) {
            try {
                return cache().getBean(objectClazz);
            } catch (Throwable ex) {
                // fall back to lookup by name
            }
            return cache().getBean(cname, objectClazz);
        } else if (!scope.getContext().containsKey(cname)) {
            try {
                scope.getContext().put(cname, cache().getBean(objectClazz));
            } catch (Throwable ex) {
                scope.getContext().put(cname, cache().getBean(cname, objectClazz));
            }
        }
        return (T) scope.getContext().get(cname);
    }

}
