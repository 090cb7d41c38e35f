/*
 * Serves as the Struts2 base action for portal pages: it binds a page model and runs the page's
 * configured data services before the view renders. execute() first passes a chain of request
 * checks: denied access, contract restrictions, captcha, page and site lookup, the POST
 * requirement, the page cache and model validation. It then may open a JTA transaction, copies
 * request parameters onto the value stack, calls the preparation hook and runs the data services,
 * rolling back and pushing an error report whenever violations were recorded. validate() picks the
 * language and fills requestParams, which the variable mapping, the services and the redirect
 * builder later read. Service results live on the Struts value stack, or on a private stack when
 * no ActionContext exists, so a service whose result is already stacked is reused rather than run
 * again, and the Velocity helpers copy those results into template contexts.
 */
package com.inet.xportal.web.action;

import com.inet.web.exception.WebOsException;
import com.inet.web.util.ResourceLocaleUtils;
import com.inet.xportal.common.opengraph.MetaElement;
import com.inet.xportal.web.analytics.LogAnalyticBO;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.cache.LessManager;
import com.inet.xportal.web.cache.ModelDataManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.PagePatternManager;
import com.inet.xportal.web.cache.RedirectPageManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.ViewFunctionManager;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.Browser;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.data.ContextDTO;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.LessItemDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.ProcessValueStack;
import com.inet.xportal.web.data.RedirectSignal;
import com.inet.xportal.web.data.ScriptDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.exception.ExpiredContractException;
import com.inet.xportal.web.exception.OverQuotaException;
import com.inet.xportal.web.exception.WebFirewallException;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.interfaces.WebErrorReport;
import com.inet.xportal.web.jsonrpc.discovery.RpcDiscoveryAction;
import com.inet.xportal.web.license.RestrictionFactory;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.model.BaseRequestModel;
import com.inet.xportal.web.model.FormCaptchaVisible;
import com.inet.xportal.web.model.SystemLogMessage;
import com.inet.xportal.web.security.tag.PageAccessTag;
import com.inet.xportal.web.struts.StrutsActionDTO;
import com.inet.xportal.web.struts.StrutsContext;
import com.inet.xportal.web.tag.CacheTag;
import com.inet.xportal.web.tag.TilesTag;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.template.ModelContext;
import com.inet.xportal.web.template.tag.HeaderTag;
import com.inet.xportal.web.template.tag.WidgetTag;
import com.inet.xportal.web.tiles.TilesCtxManager;
import com.inet.xportal.web.transaction.JTASupported;
import com.inet.xportal.web.util.BeanUtil;
import com.inet.xportal.web.util.ExpressionUtil;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XBundle;
import com.inet.xportal.web.util.XParamUtils;
import com.maxmind.geoip.Location;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.ModelDriven;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.util.ValueStack;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.oval.ConstraintViolation;
import net.sf.oval.Validator;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.shiro.web.util.WebUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.HttpParameters;
import org.apache.struts2.dispatcher.Parameter;
import org.apache.struts2.views.velocity.StrutsVelocityContext;
import org.apache.struts2.views.velocity.VelocityManager;
import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.jboss.weld.exceptions.AmbiguousResolutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Through ModelDriven, Struts can bind request parameters to the page's context-model instance
 * created during construction; when there is no page, getModel() returns null.
 */
public class AbstractBaseAction extends ActionSupport implements ModelDriven<Object> {
    private static final long serialVersionUID = -859269938333701626L;

    protected static final Logger logger = LoggerFactory.getLogger(AbstractBaseAction.class);

    /**
     * Process-wide locale cache shared by every instance. It is keyed by a bare language ("en") or
     * by "language:country" ("en:US"), and only getLocate fills it, so at most one Locale object
     * is kept per key.
     */
    private static final ConcurrentHashMap<String, Locale> locales = new ConcurrentHashMap<>();

    /*
     * Web execution data
     */
    protected String deflang = "vi";
    protected XBundle text = new XBundle(this);
    /**
     * Captured once when the action is built, so a cache version change during the request is not
     * seen by getVersion().
     */
    private final long version = WebContext.INSTANCE.cache().getVersion();
    /**
     * Names of the data services prepared for the current page. execute() appends them, and
     * engineContextBuilder copies each of their stack values into Velocity contexts.
     * execute(PageDTO) swaps this list out and restores it afterwards.
     */
    protected List<String> svcnames = new ArrayList<>();
    /**
     * Request parameters as the action sees them. The page constructor copies the caller's map in,
     * validate() overwrites entries from the Struts parameters, and assignValue writes mapped page
     * variables back. Each data service receives its own copy, so changes it makes to that copy do
     * not reach this map.
     */
    protected Map<String, Object> requestParams = new HashMap<>();
    protected List<String> zones = new ArrayList<>();
    protected List<String> inlines = new ArrayList<>();
    protected List<MetaElement> graphTags = new ArrayList<>();
    /**
     * View functions, filled from ViewFunctionManager only after execute() finishes its services
     * with no violations.
     */
    protected Map<String, Object> vfn = new HashMap<>();
    protected String defaultEncoding = "UTF-8";
    /**
     * Default save directory for uploads. Struts injection may replace it, and getUploadSaveDir
     * falls back to the system temp path if the injected value is empty.
     */
    protected String uploadSaveDir = WebContext.INSTANCE.tmpSystemPath();

    /*
     * Business lifecycle
     */
    protected final JTASupported jta = WebContext.INSTANCE.cache().getBean(JTASupported.class);
    /**
     * Field initializers run after super() and before any constructor body, so getPageData() here
     * never sees the PageDTO passed to the page constructor. It reads the "__pageid" request
     * attribute through ServletActionContext instead. When no page is found, the model stays null
     * for the action's whole life because the field is final.
     */
    private final Object model = getPageData() == null ? null : ClassUtils.newInstance(getPageData().getContextModel());
    /**
     * Resolved the same way as model and from the same context-model class, so both are null
     * together.
     */
    private final ModelContext modelContext = getPageData() == null ? null : ModelDataManager.INSTANCE.modelContext(getPageData().getContextModel());
    private String cloudPageID = "";

    /**
     * True only when the "__denied_access" request attribute is present and, read as an Integer,
     * equals 1; with no request or no attribute it is false. execute() checks it first and throws
     * before doing any other work.
     */
    protected boolean accessDenied = getHttpServletRequest() != null && getHttpServletRequest().getAttribute("__denied_access") != null ? ((Integer) getHttpServletRequest().getAttribute("__denied_access")).intValue() == 1 : false;
    /**
     * Fixed at construction. An action built with no active request keeps an empty context path,
     * which action2Uri and getUriFromAction then use.
     */
    protected String ctxPath = getHttpServletRequest() == null ? "" : getHttpServletRequest().getContextPath();
    protected boolean refreshAction = false;
    protected boolean redirectToSavedRequest = true;
    protected String redirectPage;
    protected boolean attachedQueryString = true;
    protected boolean pageInstanceMode = false;
    protected boolean openhtmlMode = false;
    protected boolean tracker = false;
    /**
     * OVal validator that modelViolation runs against the page model.
     */
    protected Validator validator = new Validator();
    /**
     * Extra key/value pairs attached to the analytics message. adhocBuilder adds them, and the
     * tracker branch of webAnalytics adds leftover request parameters.
     */
    protected Map<String, Object> adhocs = new HashMap<>();
    /**
     * Violation list behind getViolation(). execute() clears it at the start. Any entry makes
     * execute() roll back, report the errors and skip the redirect, and makes its exception
     * handlers report instead of rethrowing.
     */
    private final List<ViolationDTO> errors = new ArrayList<>();
    /**
     * Redirect parameters. A null value means the value is taken from requestParams at redirect
     * time (see mapRedirectParam and uriRedirectBuilder).
     */
    private final Map<String, Object> redirectParams = new HashMap<>();
    /**
     * Scripts for the page head, filled by attachJs and by scriptBuilder while widget plugins are
     * prepared.
     */
    private final List<ScriptDTO> jsInstance = new ArrayList<>();
    /**
     * Stylesheets for the page head, filled by attachCss and by themeBuilder while widget plugins
     * are prepared.
     */
    private final List<CSSItemDTO> cssInstance = new ArrayList<>();
    /**
     * Files registered by fileDispose. execute() deletes each one that still exists in its finally
     * block, whatever the outcome.
     */
    private final List<File> filesDispose = new ArrayList<>();
    /**
     * Fallback value stack used when getValueStack() finds no ActionContext, so backend runs can
     * still stack and reuse service results within this action.
     */
    private final ValueStack backendStack = new ProcessValueStack();

    private final boolean backendProcess;
    private String serviceType = "WEB-REQUEST";
    /**
     * Role list cache; null means getRoles() has not computed it yet.
     */
    private List<String> _roles = null;
    private WebRequestScope scope = null;
    private HttpServletResponse httpRes = null;
    /**
     * Initializers run in textual order. The request that getHttpServletRequest() cached while the
     * model, accessDenied and ctxPath fields were initialized is therefore reset to null here, and
     * pageData likewise below. Each getter resolves its value again on first use.
     */
    private HttpServletRequest htppReq = null;
    private ServletContext servletCtx = null;
    private ValueStack valStack = null;
    private PageDTO pageData = null;
    protected SiteDTO siteDTO = null;
    private String firmPrefix = null;
    private Object firmProfile = null;
    private String organId = null;
    /**
     * Cache for getContextDTO(); only a non-null result is kept.
     */
    private ContextDTO ctxDTO = null;

    /**
     * Web-request mode: serviceType is "WEB-REQUEST", and request, response and page are resolved
     * lazily from the Struts context.
     */
    public AbstractBaseAction() {
        this(false);
    }

    /**
     * @param backendProcess
     */
    public AbstractBaseAction(boolean backendProcess) {
        super();
        this.backendProcess = backendProcess;
        // This constructor sets BACKEND-PROCESS only for a backend process, while the page
        // constructor always sets it. setServiceType can change it later.
        this.serviceType = backendProcess ? "BACKEND-PROCESS" : "WEB-REQUEST";
    }

    /**
     * @param pageData      a {@link com.inet.xportal.web.data.PageDTO}
     *                      object.
     * @param scope         a {@link com.inet.xportal.web.context.WebRequestScope}
     *                      object.
     * @param requestParams a {@link java.util.Map} object.
     * @param htppReq       a {@link javax.servlet.http.HttpServletRequest}
     *                      object.
     * @param httpRes       a {@link javax.servlet.http.HttpServletResponse}
     *                      object.
     */
    public AbstractBaseAction(PageDTO pageData, WebRequestScope scope, Map<String, Object> requestParams, HttpServletRequest htppReq, HttpServletResponse httpRes) {
        super();
        // Unlike the boolean constructor, this one gives a non-backend action the serviceType
        // "BACKEND-PROCESS". The request parameters are copied, so later changes to the caller's
        // map are not seen; a null map makes putAll throw NullPointerException. These assignments
        // run after the field initializers, so model, modelContext, accessDenied and ctxPath were
        // computed from ServletActionContext, not from the page and request passed here.
        this.backendProcess = false;
        this.pageData = pageData;
        this.scope = scope;
        this.requestParams.putAll(requestParams);
        this.htppReq = htppReq;
        // The servlet context is taken from the given request. With a null request it stays null,
        // and getServletContext() looks it up from Struts later.
        this.servletCtx = htppReq != null ? htppReq.getServletContext() : null;
        this.httpRes = httpRes;
        this.serviceType = "BACKEND-PROCESS";
    }

    public AbstractBaseAction(WebRequestScope scope, Map<String, Object> requestParams, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        // With no page given, getPageData() falls back to the "__pageid" attribute of the request.
        this(null, scope, requestParams, httpServletRequest, httpServletResponse);
    }

    /**
     * <p>isBackendProcess.</p>
     *
     * @return a boolean.
     */
    protected final boolean isBackendProcess() {
        return backendProcess;
    }

    /**
     * <p>getServiceType.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * <p>Setter for the field <code>serviceType</code>.</p>
     *
     * @param serviceType a {@link java.lang.String} object.
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * <p>dynamicTile.</p>
     *
     * @param uri a {@link java.lang.String} object.
     * @return a boolean.
     */
    public boolean dynamicTile(String uri) {
        // Returns false for every uri in this class.
        return false;
    }

    /**
     * <p>Getter for the field <code>violation</code>.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<ViolationDTO> getViolation() {
        return errors;
    }

    /**
     * @param defaultEncoding a {@link java.lang.String} object.
     */
    @Inject("struts.i18n.encoding")
    public void setDefaultEncoding(String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
    }

    /**
     * @param uploadSaveDir the uploadSaveDir to set
     */
    @Inject("struts.multipart.saveDir")
    public void setUploadSaveDir(String uploadSaveDir) {
        this.uploadSaveDir = uploadSaveDir;
    }

    /**
     * <p>Getter for the field <code>uploadSaveDir</code>.</p>
     *
     * @return the uploadSaveDir
     */
    public String getUploadSaveDir() {
        // Returns the injected directory when it is non-empty, otherwise the system temp path.
        if (StringUtils.hasLength(uploadSaveDir)) {
            return uploadSaveDir;
        }
        return WebContext.INSTANCE.tmpSystemPath();
    }

    /**
     * @return String
     */
    public String getPrincipal() {
        return SecurityUtil.getPrincipal();
    }

    /**
     * @return String
     */
    public String getAlias() {
        return SecurityUtil.getAlias();
    }

    /**
     * <p>Getter for the field <code>roles</code>.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<String> getRoles() {
        // Computed once per action and cached in _roles. The comma-separated role string from
        // SecurityUtil is split and each entry is mapped by roleBuilder. The extra ACLs of the
        // firm context are then mapped the same way, so the list holds distinct short role names.
        // Example: "a,b", where a maps to "sys_admin" and b to "viewer", gives [admin, viewer].
        if (_roles == null) {
            String roles = SecurityUtil.getRoles();
            if (StringUtils.hasLength(roles)) {
                _roles = new ArrayList<>();
                String[] rs = roles.split(",");
                for (String acl : rs) {
                    roleBuilder(acl);
                }

                List<String> firmExts = SecurityUtil.firmContext(this.getFirmPrefix());
                if (!CollectionUtils.isEmpty(firmExts)) {
                    for (String acl : firmExts) {
                        roleBuilder(acl);
                    }
                }
            } else {
                // When the user has no role string, the cached result is a fixed-size empty list,
                // so callers cannot add to it.
                _roles = Arrays.asList();
            }
        }
        return _roles;
    }

    /**
     * Skips the wildcard "*". The ACL is mapped through AclManager and split on "_". With two or
     * more parts only the second part is kept; otherwise the whole name is kept. For example
     * "sys_admin_x" yields "admin" and "editor" yields "editor". Duplicates are dropped. This
     * relies on getRoles() having created _roles first.
     */
    private void roleBuilder(String acl) {
        if (!"*".equals(acl)) {
            String mappedRole = AclManager.INSTANCE.getRole(acl);

            String[] _acls = mappedRole.split("_");
            if (_acls.length > 1) {
                if (!_roles.contains(_acls[1])) {
                    _roles.add(_acls[1]);
                }
            } else {
                if (!_roles.contains(_acls[0])) {
                    _roles.add(_acls[0]);
                }
            }
        }
    }

    /**
     * <p>Getter for the field <code>defaultEncoding</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    /**
     * <p>Getter for the field <code>openhtmlMode</code>.</p>
     *
     * @return the openhtmlMode
     */
    public boolean isOpenhtmlMode() {
        return openhtmlMode;
    }

    /**
     * <p>Setter for the field <code>openhtmlMode</code>.</p>
     *
     * @param openhtmlMode the openhtmlMode to set
     */
    public void setOpenhtmlMode(boolean openhtmlMode) {
        this.openhtmlMode = openhtmlMode;
    }

    /**
     * @return boolean
     */
    public boolean isSecure() {
        return HttpRequestUtil.isSecure(getHttpServletRequest());
    }

    /**
     * <p>Getter for the field <code>tracker</code>.</p>
     *
     * @return the tracker
     */
    public boolean isTracker() {
        return tracker;
    }

    /**
     * <p>Setter for the field <code>tracker</code>.</p>
     *
     * @param tracker the tracker to set
     */
    public void setTracker(boolean tracker) {
        this.tracker = tracker;
    }

    /**
     * @return String
     */
    public String getModule() {
        // Reads the "__module" session attribute; getSession() creates a session when none exists.
        // Falls back to "system" when there is no request or the attribute is empty.
        String module = "";
        HttpServletRequest httpReq = getHttpServletRequest();
        if (httpReq != null) {
            module = (String) httpReq.getSession().getAttribute("__module");
        }
        return StringUtils.hasLength(module) ? module : "system";
    }

    /**
     * <p>Setter for the field <code>velocityManager</code>.</p>
     *
     * @param velocityManager a {@link VelocityManager} object.
     */
    @Inject
    public void setVelocityManager(VelocityManager velocityManager) {
        // The injected manager is stored in the shared StrutsContext together with the servlet
        // context. getVelocityManager() reads it back from there, so every action sees the last
        // one injected.
        StrutsContext.INSTANCE.context().setVelocityManager(velocityManager, getServletContext());
    }

    /**
     * @return VelocityManager
     */
    public VelocityManager getVelocityManager() {
        return StrutsContext.INSTANCE.context().getVelocityManager();
    }

    @SuppressWarnings("deprecation")
    public final WebRequestScope getWebScope() {
        // Looked up lazily from the bean cache, and only while an ActionContext exists; the scope
        // is given this action's request if it has none. Any failure returns null without caching,
        // so a later call tries again. A scope passed to the page constructor is returned as it
        // is.
        if (scope == null) {
            try {
                if (ActionContext.getContext() != null) {
                    scope = WebContext.INSTANCE.cache().getBean(WebRequestScope.class);
                    if (scope.getHttpRequest() == null) {
                        scope.setHttpRequest(getHttpServletRequest());
                    }
                }
            } catch (Throwable e) {
                return null;
            }
        }

        return scope;
    }

    /**
     * <p>evaluation.</p>
     *
     * @param writer a {@link java.io.Writer} object.
     * @param vtl    a {@link java.lang.String} object.
     */
    public void evaluation(Writer writer, String vtl) {
        evaluation(writer, getRequestParams(), vtl, "");
    }

    /**
     * <p>evaluation.</p>
     *
     * @param writer       a {@link java.io.Writer} object.
     * @param vtl          a {@link java.lang.String} object.
     * @param templateName a {@link java.lang.String} object.
     */
    public void evaluation(Writer writer, String vtl, String templateName) {
        evaluation(writer, getRequestParams(), vtl, templateName);
    }

    /**
     * <p>evaluation.</p>
     *
     * @param writer       a {@link java.io.Writer} object.
     * @param vars         a {@link java.util.Map} object.
     * @param vtl          a {@link java.lang.String} object.
     * @param templateName a {@link java.lang.String} object.
     */
    public void evaluation(Writer writer, Map<String, Object> vars, String vtl, String templateName) {
        evaluation(writer, vars, true, true, vtl, templateName);
    }

    /**
     * <p>evaluation.</p>
     *
     * @param writer        a {@link java.io.Writer} object.
     * @param vars          a {@link java.util.Map} object.
     * @param includeCtx    a boolean.
     * @param includeThemes a boolean.
     * @param vtl           a {@link java.lang.String} object.
     * @param templateName  a {@link java.lang.String} object.
     */
    public void evaluation(Writer writer, Map<String, Object> vars, boolean includeCtx, boolean includeThemes, String vtl, String templateName) {
        // The other evaluation overloads land here, with requestParams as the variables and both
        // ctx and themes included.
        logger.debug("evaluation {}", includeCtx);

        VelocityEngine velocityEngine = StrutsContext.INSTANCE.engineInit();

        logger.debug("VelocityEngine {}", velocityEngine);

        // The context holds the given variables, the stacked results of every prepared data
        // service, and optionally ctx and themes; see engineContextBuilder for the order in which
        // they override one another.
        Context context = engineContextBuilder(writer, vars, includeCtx, includeThemes);

        logger.debug("Context {}", context);

        // Renders the VTL string itself, not a template file. An empty template name is replaced
        // by "-N/A", which Velocity uses as the name for this string.
        velocityEngine.evaluate(context, writer, StringUtils.hasLength(templateName) ? templateName : "-N/A", vtl);
    }

    /**
     * @param writer
     * @param page
     * @param model
     * @throws WebOSBOException
     */
    public final void template(Writer writer, PageDTO page, Map<String, Object> model) throws WebOSBOException {
        // Runs the page's data services first through execute(PageDTO), leaving their results on
        // the value stack. It then merges the page's template file with the given model plus the
        // page itself under "__pageid".
        if (page != null) {
            execute(page);
        }

        Map<String, Object> vars = new HashMap<>();
        if (model != null) {
            vars.putAll(model);
        }

        vars.put("__pageid", page);

        template(writer, vars, page.getTemplateUri());
    }

    /**
     * @param writer
     * @param tile
     */
    public final void template(Writer writer, String tile) {
        template(writer, null, tile);
    }

    /**
     * @param writer
     * @param model
     * @param tile
     */
    public final void template(Writer writer, Map<String, Object> model, String tile) {
        // Merges a template resource by name, read with the injected default encoding; a null
        // model just means no extra variables.
        VelocityEngine velocityEngine = StrutsContext.INSTANCE.engineInit();

        Context context = engineContextBuilder(writer, model, true, true);

        velocityEngine.mergeTemplate(tile, defaultEncoding, context, writer);
    }

    public final Object templatePage(String name) throws WebOSBOException {
        // Looks the name up first as a page of the current site, then as a widget of the same
        // site; returns null when neither exists.
        PageDTO templatePage = PageManager.INSTANCE.getPageByName(getSite(), name);
        if (templatePage != null) {
            return templatePage;
        }

        return WidgetManager.INSTANCE.getByName(getSiteID(), name);
    }

    public final String template(String name) throws WebOSBOException {
        Object object = templatePage(name);
        if (object == null) {
            throw new WebOSBOException("Page " + name + " is not found.");
        }
        // Any object that is not a PageDTO is taken to be a TileDTO, since templatePage returns
        // only these two kinds.
        return object instanceof PageDTO ? template((PageDTO) object) : template((TileDTO) object);
    }

    /**
     * @param page
     * @return
     * @throws WebOSBOException
     */
    public final String template(PageDTO page) throws WebOSBOException {
        // Returns the raw template source, not a rendered result. getTemplate is called first so a
        // missing template fails early. The text is then read again through that template's
        // resource loader as UTF-8, independent of defaultEncoding. Any failure is wrapped in
        // WebOSBOException, and the stream is closed in every case.
        VelocityEngine velocityEngine = StrutsContext.INSTANCE.engineInit();

        Template template = velocityEngine.getTemplate(page.getTemplateUri());

        InputStream strem = null;
        try {
            strem = template.getResourceLoader().getResourceStream(page.getTemplateUri());
            return IOUtils.toString(strem, "UTF-8");
        } catch (Throwable e) {
            throw new WebOSBOException(e);
        } finally {
            IOUtils.closeQuietly(strem);
        }
    }

    /**
     * Same as the page variant, but the resource path is built by TilesTag.widgetPath from the
     * site base and the tile's web file.
     */
    public final String template(TileDTO tile) throws WebOSBOException {
        VelocityEngine velocityEngine = StrutsContext.INSTANCE.engineInit();

        String webfile = TilesTag.widgetPath(getSite().getBase("/"), tile.getWebfile());
        logger.debug("widget path : {}", webfile);

        Template template = velocityEngine.getTemplate(webfile);

        InputStream strem = null;
        try {
            strem = template.getResourceLoader().getResourceStream(webfile);
            return IOUtils.toString(strem, "UTF-8");
        } catch (Throwable e) {
            throw new WebOSBOException(e);
        } finally {
            IOUtils.closeQuietly(strem);
        }
    }

    /*
     * Data binding region
     */

    /**
     * <p>Getter for the field <code>locales</code>.</p>
     *
     * @return a {@link java.util.concurrent.ConcurrentHashMap} object.
     */
    public static ConcurrentHashMap<String, Locale> getLocales() {
        return locales;
    }

    /**
     * <p>Getter for the field <code>validator</code>.</p>
     *
     * @return a {@link net.sf.oval.Validator} object.
     */
    public Validator getValidator() {
        return validator;
    }

    /**
     * <p>allDataServiceNames.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<String> allDataServiceNames() {
        return svcnames;
    }

    /**
     * <p>isAccessDenied.</p>
     *
     * @return a boolean.
     */
    public boolean isAccessDenied() {
        return accessDenied;
    }

    /**
     * <p>isAuthenticated.</p>
     *
     * @return a boolean.
     */
    public final boolean isAuthenticated() {
        return SecurityUtil.isAuthenticated(SecurityUtil.getSubject());
    }

    /*
     * Web request basic
     */

    /**
     * @return boolean
     */
    public boolean isAjaxRequest() {
        return isAjaxRequest(getPageData());
    }

    /**
     * @param page
     * @return
     */
    public boolean isAjaxRequest(PageDTO page) {
        // True only when a request is available and the page's type code is 3; a null page gives
        // false.
        return getHttpServletRequest() != null && page != null && page.getType() == 3;
    }

    /**
     * <p>matchedRoles.</p>
     *
     * @param roles a {@link java.lang.String} object.
     * @return a boolean.
     */
    public boolean matchedRoles(String... roles) {
        return SecurityUtil.matchedRoles(this, roles);
    }

    /**
     * <p>isPermitted.</p>
     *
     * @param permissions a {@link java.lang.String} object.
     * @return a boolean.
     */
    public boolean isPermitted(String... permissions) {
        // Every listed permission must be granted. An empty list yields true for any existing
        // subject, and no subject yields false.
        Subject subject = SecurityUtil.getSubject();
        if (subject == null) {
            return false;
        }

        for (String permission : permissions) {
            if (!subject.isPermitted(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return javax.servlet.http.HttpServletResponse
     */
    public HttpServletResponse getHttpServletResponse() {
        // Cached after the first lookup. Any exception from Struts, such as a missing
        // ActionContext, is swallowed and null is returned, and a null result is looked up again
        // on the next call.
        if (httpRes != null) {
            return httpRes;
        }
        try {
            httpRes = ServletActionContext.getResponse();
            return httpRes;
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * @return javax.servlet.http.HttpServletRequest
     */
    public HttpServletRequest getHttpServletRequest() {
        // Same lazy lookup as the response. Once a request is cached, here or by the page
        // constructor, it is reused for the rest of the action's life.
        if (htppReq != null) {
            return htppReq;
        }
        try {
            htppReq = ServletActionContext.getRequest();
            return htppReq;
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * <p>getServletContext.</p>
     *
     * @return a {@link javax.servlet.ServletContext} object.
     */
    public ServletContext getServletContext() {
        // Same lazy lookup as the request, used by setVelocityManager when the manager is
        // registered.
        if (servletCtx != null) {
            return servletCtx;
        }
        try {
            servletCtx = ServletActionContext.getServletContext();
            return servletCtx;
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Chosen once: the ActionContext stack when one exists, otherwise the private backendStack. An
     * action first used outside Struts keeps using backendStack even if a context appears later.
     */
    public ValueStack getValueStack() {
        if (valStack != null) {
            return valStack;
        }
        valStack = ActionContext.getContext() != null ? ActionContext.getContext().getValueStack() : backendStack;
        return valStack;
    }

    /**
     * @param name
     * @return Object
     */
    public Object getDataFromStack(String name) {

        // An expression lookup on the stack. getDataService and the service executors use it to
        // detect a result that is already present.
        ValueStack valStack = getValueStack();
        if (valStack != null) {
            return valStack.findValue(name);
        }

        return null;
    }

    /**
     * <p>Getter for the field <code>redirectParams</code>.</p>
     *
     * @return a {@link java.util.Map} object.
     */
    protected Map<String, Object> getRedirectParams() {
        return redirectParams;
    }

    /**
     * <p>addRedirectParam.</p>
     *
     * @param key   a {@link java.lang.String} object.
     * @param value a {@link java.lang.Object} object.
     */
    public void addRedirectParam(String key, Object value) {
        getRedirectParams().put(key, value);
    }

    /**
     * <p>Current page uri.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getCurrenPath() {
        return getPageData().getUri();
    }

    /**
     * <p>Getter for the field <code>zones</code>.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<String> getZones() {
        return zones;
    }

    /**
     * <p>Adding zone</p>
     *
     * @param zone a {@link java.lang.String} object.
     */
    public void addZones(String... zone) {
        // Adds each zone once, keeping first-seen order; a null array is ignored.
        if (zone != null) {
            for (String z : zone) {
                if (!getZones().contains(z)) {
                    getZones().add(z);
                }
            }
        }
    }

    /**
     * <p>Mapping redirect parameters taken from the request</p>
     *
     * @param redirectParams a {@link java.lang.String} object.
     */
    public void mapRedirectParam(String... redirectParams) {
        // Registers each key with a null value, which uriRedirectBuilder replaces with the request
        // parameter of the same name. A value set earlier by addRedirectParam for that key is
        // overwritten with null.
        for (String key : redirectParams) {
            getRedirectParams().put(key, null);
        }
    }

    /**
     * <p>action2Uri.</p>
     *
     * @param action a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public String action2Uri(String action) {
        // Joins the context path, the site prefix and the action name plus the configured URI
        // extension via PageUtil.uriBuilder.
        return PageUtil.uriBuilder(getCtxPath(), getSitePrefix(), action + XUriManager.INSTANCE.getExtension());
    }

    /**
     * <p>action2Uri.</p>
     *
     * @param action     a {@link java.lang.String} object.
     * @param usePattern a boolean.
     * @return a {@link java.lang.String} object.
     */
    public String action2Uri(String action, boolean usePattern) {
        // With usePattern and a non-empty page pattern, the pattern is placed between the site
        // prefix and the action; otherwise the result is the same as action2Uri(action). Needs
        // page data.
        if (usePattern && StringUtils.hasLength(getPageData().getPagePattern())) {
            return PageUtil.uriBuilder(getCtxPath(), getSitePrefix(),
                    getPageData().getPagePattern(), action + XUriManager.INSTANCE.getExtension());
        }
        return action2Uri(action);
    }

    /**
     * @return will return the message text from properties
     */
    public XBundle getText() {
        return text;
    }

    /**
     * <p>Getter for the field <code>requestParams</code>.</p>
     *
     * @return a {@link java.util.Map} object.
     */
    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    /**
     * <p>getRequestBody.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getRequestBody() {
        // The request reader can be consumed only once, so the body is cached in the
        // "__request__body" attribute and later calls reuse it. If reading fails, the attribute is
        // set to "" so later calls return an empty string, while this call returns null. Without a
        // request it returns "".
        if (getHttpServletRequest() != null) {
            String body = (String) getHttpServletRequest().getAttribute("__request__body");
            if (body == null) {
                BufferedReader read = null;
                try {
                    read = getHttpServletRequest().getReader();
                    body = IOUtils.toString(read);
                    getHttpServletRequest().setAttribute("__request__body", body);
                } catch (Throwable e) {
                    logger.warn("Request read fail.", e);
                    getHttpServletRequest().setAttribute("__request__body", "");
                } finally {
                    IOUtils.closeQuietly(read);
                }
            }
            return body;
        }

        return "";
    }

    /**
     * <p>Getter for the field <code>queryString</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getQueryString() {
        return getHttpServletRequest().getQueryString();
    }

    /**
     * <p>Getter for the field <code>URLWithQuery</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getURLWithQuery() {
        return getURLWithQuery(true);
    }

    /**
     * @param attachQuery a boolean.
     * @return String
     */
    public String getURLWithQuery(boolean attachQuery) {
        return getURLWithQuery(attachQuery, false);
    }

    /**
     * @param attachQuery a boolean.
     * @param encoding    a boolean.
     * @return String
     */
    @SuppressWarnings("deprecation")
    public String getURLWithQuery(boolean attachQuery, boolean encoding) {
        // With attachQuery, the full URL goes through HttpRequestUtil.queryStringSecured, using
        // the request-aware overload when encoding is true. Otherwise the URL is returned as
        // HttpRequestUtil builds it.
        String url = HttpRequestUtil.getURLWithQuery(getHttpServletRequest());
        return attachQuery ? (encoding ? HttpRequestUtil.queryStringSecured(getHttpServletRequest(), url) : HttpRequestUtil.queryStringSecured(url)) : url;
    }

    /**
     * <p>Getter for the field <code>inlines</code>.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<String> getInlines() {
        return inlines;
    }

    /**
     * <p>openGraph.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<MetaElement> openGraph() {
        return graphTags;
    }

    /**
     * <p>dsnPrefetch.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<String> dsnPrefetch() {
        return ConfigureLoader.INSTANCE.ini().getServiceContext().dnsPrefectching();
    }

    /**
     * <p>Getter for the field <code>pageData</code>.</p>
     *
     * @return a {@link com.inet.xportal.web.data.PageDTO} object.
     */
    public PageDTO getPageData() {
        // Prefers the page given to the constructor or cached earlier, otherwise the "__pageid"
        // request attribute. Once a non-null page is cached, later changes to that attribute are
        // not seen here.
        if (pageData != null) {
            return pageData;
        }

        if (getHttpServletRequest() == null) {
            return null;
        }

        pageData = (PageDTO) getHttpServletRequest().getAttribute("__pageid");
        return pageData;
    }

    /**
     * <p>Page url built from the firm context.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getPageUrl() {
        // Rebuilds the page URL with the current prefix. Everything from the second "/" on is
        // kept, and the first segment is replaced by the global site prefix for a local context or
        // by the firm prefix otherwise. Example: "/p1/news/list" with a non-local firm prefix
        // "shop" gives indexOf("/", 2) = 3 and "shop/news/list". Empty when there is no page.
        String url = "";
        if (getPageData() != null) {
            String path = getPageData().getPageURL();
            int index = path.indexOf("/", 2);
            if (WebContext.INSTANCE.cache().localContext(getFirmPrefix())) {
                url = WebContext.INSTANCE.cache().getSitePrefix() + path.substring(index);
            } else {
                url = getFirmPrefix() + path.substring(index);
            }
        }
        return url;
    }

    /**
     * <p>Getter for the field <code>deflang</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getMultilangual() {
        // The language chosen in validate(); it stays "vi" until then.
        return deflang;
    }

    /**
     * <p>Setter for the field <code>deflang</code>.</p>
     *
     * @param deflang a {@link java.lang.String} object.
     */
    public void setMultilangual(String deflang) {
        this.deflang = deflang;
    }

    /**
     * @return the version
     */
    public long getVersion() {
        return version;
    }

    /**
     * @return String
     */
    public String getApplication() {
        // Derived from getPageUrl(), so it depends on page data and on prefix resolution.
        return getApplication(getPageUrl());
    }

    /**
     * @param url a {@link java.lang.String} object.
     * @return the application
     */
    public String getApplication(String url) {
        return WebContext.INSTANCE.cache().getApplication(url);
    }

    /**
     * <p>Getter for the field <code>vfn</code>.</p>
     *
     * @return the vfn
     */
    public Map<String, Object> getVfn() {
        return vfn;
    }

    /**
     * <p>Getter for the field <code>jsInstance</code>.</p>
     *
     * @return the jsInstance
     */
    public List<ScriptDTO> getJsInstance() {
        return jsInstance;
    }

    /**
     * <p>attachCss.</p>
     *
     * @param css a {@link java.lang.String} object.
     */
    public void attachCss(String css) {
        attachCss(css, null);
    }

    /**
     * <p>attachCss.</p>
     *
     * @param css   a {@link java.lang.String} object.
     * @param media a {@link java.lang.String} object.
     */
    public void attachCss(String css, String media) {
        // Needs page data for the module; media defaults to "screen" when empty.
        getCssInstance().add(new CSSItemDTO("", "", getPageData().getModule(), StringUtils.hasLength(media) ? media : "screen", getSiteID(), css));
    }

    /**
     * <p>attachJs.</p>
     *
     * @param js a {@link java.lang.String} object.
     */
    public void attachJs(String js) {
        attachJs(js, "");
    }

    /**
     * @param js
     * @param lang
     */
    public void attachJs(String js, String lang) {
        getJsInstance().add(new ScriptDTO(js, lang));
    }

    /**
     * @return the cssInstance
     */
    public List<CSSItemDTO> getCssInstance() {
        return cssInstance;
    }

    /**
     * <p>getRelativePath.</p>
     *
     * @param path a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public String getRelativePath(String path) {
        // Uses the context path from the shared WebContext cache, not the ctxPath field. Example:
        // context "/app", site ID "S1" and path "img/a.png" give "/app/site/S1/img/a.png".
        return new StringBuilder().append(WebContext.INSTANCE.cache().getCtxPath()).append("/").append("site").append("/").append(getSiteID()).append("/").append(path).toString();
    }

    /**
     * @return String
     */
    public String getCtxPath() {
        return ctxPath;
    }

    /**
     * @return the refreshAction
     */
    public boolean isRefreshAction() {
        return refreshAction;
    }

    /**
     * @param refreshAction the refreshAction to set
     */
    public void setRefreshAction(boolean refreshAction) {
        this.refreshAction = refreshAction;
    }

    /**
     * <p>isPostRequest.</p>
     *
     * @return a boolean.
     */
    public boolean isPostRequest() {
        return HttpRequestUtil.isPostMethod(getHttpServletRequest());
    }

    /**
     * @return String
     */
    public String getCountry() {
        // Returns the country of the Struts locale, then its ISO3 country, and finally the
        // upper-cased language code. For example, a locale with no country and deflang "vi" gives
        // "VI".
        Locale locale = getLocate();
        if (locale != null) {
            if (StringUtils.hasLength(locale.getCountry())) {
                return locale.getCountry();
            } else if (StringUtils.hasLength(locale.getISO3Country())) {
                return locale.getISO3Country();
            }

        }

        return getMultilangual().toUpperCase();
    }

    /**
     * <p>getLocate.</p>
     *
     * @return a {@link java.util.Locale} object.
     */
    public Locale getLocate() {
        // Null outside a Struts request; validate() sets this locale from the chosen language.
        return (ServletActionContext.getContext() != null ? ServletActionContext.getContext().getLocale() : null);
    }

    /**
     * @return Location
     */
    public Location getLocation() {
        return HttpRequestUtil.getLocation(getHttpServletRequest());
    }

    /**
     * <p>getBrowser.</p>
     *
     * @return a {@link com.inet.xportal.web.data.Browser} object.
     */
    public Browser getBrowser() {
        HttpServletRequest httpReq = getHttpServletRequest();
        if (httpReq != null) {
            return HttpRequestUtil.getBrowser(httpReq);
        }
        return null;
    }

    /**
     * <p>pageAccess.</p>
     *
     * @param pageName a {@link java.lang.String} object.
     * @return a boolean.
     */
    public final boolean pageAccess(String pageName) {
        return PageAccessTag.pageAccess(pageName, getCtxPath(), getFirmPrefix(), getSitePrefix());
    }

    /**
     * <p>logMessageBuilder.</p>
     *
     * @param serviceName a {@link java.lang.String} object.
     * @return a {@link com.inet.xportal.web.model.SystemLogMessage} object.
     */
    public SystemLogMessage logMessageBuilder(String serviceName) {
        // Without a request the message is returned empty. The device type checks tablet before
        // mobile, so a device reporting both is logged as "Tablet".
        SystemLogMessage msg = new SystemLogMessage();
        if (getHttpServletRequest() != null) {
            msg.setApplication(getApplication());
            msg.setFirmPrefix(getFirmPrefix());
            msg.setOrganId(getOrganId());
            msg.setPageUrl(getPageUrl());
            msg.setServiceName(serviceName);
            msg.setServiceType(getServiceType());
            msg.setUsername(getPrincipal());
            msg.setFullname(getAlias());
            msg.setUserAgent(HttpRequestUtil.getRequestAgent(getHttpServletRequest()));

            Browser browser = getBrowser();
            if (browser != null) {
                msg.setRemoteAddress(browser.getRemoteAddr());
                msg.setBrowser(browser.getBrowser());
                if (browser.isTablet()) {
                    msg.setDeviceType("Tablet");
                } else if (browser.isMobile()) {
                    msg.setDeviceType("Mobile");
                } else {
                    msg.setDeviceType("Computer");
                }
            }
        }
        return msg;
    }

    /**
     * <p>Getter for the field <code>site</code>.</p>
     *
     * @return a {@link com.inet.xportal.web.data.SiteDTO} object.
     */
    public SiteDTO getSite() {
        // Resolved lazily from the page's site ID and cached once found. A site whose prefix is
        // "xsite" is replaced by the site of the global prefix in WebContext, or by SiteManager's
        // getSiteDTO() when that prefix is also "xsite". The chosen prefix and ID are copied into
        // the web scope. Without a page or a cached site it returns null and tries again on the
        // next call.
        if (siteDTO == null) {

            if (getPageData() != null) {
                siteDTO = SiteManager.INSTANCE.cache().getItem(getPageData().getSite());
                if (siteDTO != null) {
                    if ("xsite".equals(siteDTO.getPrefix())) {
                        if ("xsite".equals(WebContext.INSTANCE.cache().getSitePrefix())) {
                            siteDTO = SiteManager.INSTANCE.getSiteDTO();
                        } else {
                            siteDTO = SiteManager.INSTANCE.cache().findByPrefix(WebContext.INSTANCE.cache().getSitePrefix());
                        }
                        // The page is repointed at the replacement site, so later page-based
                        // lookups use that site's ID.
                        getPageData().setSite(siteDTO.getUuid());
                    }

                    if (getWebScope() != null) {
                        getWebScope().setSitePrefix(siteDTO.getPrefix());
                        getWebScope().setSiteID(siteDTO.getUuid());
                    }
                }
            }

        }

        return siteDTO;
    }

    /**
     * <p>adhocBuilder.for analytics</p>
     *
     * @param key
     * @param value
     */
    public void adhocBuilder(String key, Object value) {
        // Ignores null values and empty keys; a repeated key replaces the earlier value.
        if (value != null && StringUtils.hasLength(key)) {
            adhocs.put(key, value);
        }
    }

    /**
     * @return the siteID
     */
    public String getSiteID() {
        // Empty string when no site resolves.
        return getSite() != null ? getSite().getUuid() : "";
    }

    /**
     * @return the sitePrefix
     */
    public String getSitePrefix() {
        // Falls back to "smartcloud" when no site resolves.
        return getSite() != null ? getSite().getPrefix() : "smartcloud";
    }

    /**
     * <p>getDataService.</p>
     *
     * @param name a {@link java.lang.String} object.
     * @return a {@link java.lang.Object} object.
     */
    public final Object getDataService(String name) {
        // Only reads the value stack; a service that has not run yields null.
        return getDataFromStack(name);
    }

    /**
     * @return the firmPrefix
     */
    public final String getFirmPrefix() {
        // Resolved once, in this order: the "__request_prefix" request attribute, then the web
        // scope's prefix, then "smartcloud" when there is no scope. The result is written back
        // into the scope so later lookups through it agree. If the scope holds no prefix, the
        // field stays null and is resolved again on the next call.
        if (firmPrefix == null) {
            if (getHttpServletRequest() != null) {
                firmPrefix = (String) getHttpServletRequest().getAttribute("__request_prefix");
            }

            if (firmPrefix == null) {
                firmPrefix = getWebScope() != null ? getWebScope().getFirmPrefix() : "smartcloud";
            }

            if (getWebScope() != null) {
                getWebScope().setFirmPrefix(firmPrefix);
            }

        }

        return firmPrefix;
    }

    /**
     * @return the firmProfile
     */
    public Object getFirmProfile() {
        return firmProfile;
    }

    /**
     * @param firmProfile the firmProfile to set
     */
    public void setFirmProfile(Object firmProfile) {
        this.firmProfile = firmProfile;
    }

    /**
     * <p>Getter for the field <code>organId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public final String getOrganId() {
        // Same order as getFirmPrefix, with "" as the last fallback, but the scope is updated only
        // when the value came from the "__request_orgid" attribute.
        if (organId == null) {
            if (getHttpServletRequest() != null) {
                organId = (String) getHttpServletRequest().getAttribute("__request_orgid");
            }

            if (organId == null) {
                organId = getWebScope() != null ? getWebScope().getOrganId() : "";
            } else {
                if (getWebScope() != null) {
                    getWebScope().setOrganId(organId);
                }
            }

        }

        return organId;
    }

    /**
     * <p>Getter for the field <code>ctxDTO</code>.</p>
     *
     * @return a {@link com.inet.xportal.web.data.ContextDTO} object.
     */
    public ContextDTO getContextDTO() {
        if (ctxDTO != null) {
            return ctxDTO;
        }

        // For an ajax page, a fresh ContextDTO is built from request details. Otherwise the "ctx"
        // object that the ctx data service put on the stack is used. Only a non-null result is
        // cached.
        ctxDTO = isAjaxRequest() ? new ContextDTO(this, getLocation(), getBrowser(),
                PageUtil.getHost(getHttpServletRequest()), getCtxPath(), getSiteID(),
                getFirmPrefix(), getMultilangual(), getModule(), getPageData(),
                getRequestParams(), new HashMap<String, Object>()) : (ContextDTO) getDataFromStack("ctx");

        return ctxDTO;
    }

    /**
     * <p>sessionAttribute.</p>
     *
     * @param key a {@link java.lang.String} object.
     * @return a {@link java.lang.Object} object.
     */
    public Object sessionAttribute(String key) {
        // getSession() creates a session when none exists; returns null only when there is no
        // request.
        HttpServletRequest request = getHttpServletRequest();
        if (request != null) {
            return request.getSession().getAttribute(key);
        }

        return null;
    }

    /**
     * <p>sessionAttribute.</p>
     *
     * @param key   a {@link java.lang.String} object.
     * @param value a {@link java.lang.Object} object.
     */
    public void sessionAttribute(String key, Object value) {
        HttpServletRequest request = getHttpServletRequest();
        if (request != null) {
            request.getSession(true).setAttribute(key, value);
        }
    }

    /**
     * @return redirectPage
     */
    public String getRedirectPage() {
        // Returns the explicitly set page, or else the Location header when the response status is
        // already 302, as requestRedirect leaves it.
        if (StringUtils.hasLength(redirectPage)) {
            return redirectPage;
        }

        if (getHttpServletResponse() != null && getHttpServletResponse().getStatus() == HttpServletResponse.SC_MOVED_TEMPORARILY) {
            redirectPage = getHttpServletResponse().getHeader("Location");
        }
        return redirectPage;
    }

    /**
     * @param firmPrefix
     * @param redirectPage
     */
    public void setRedirectPage(String firmPrefix, String redirectPage) {
        // With a firm prefix, the verified target is joined under that prefix. A target equal to
        // the current page URI is cleared so the page does not redirect to itself, and only a
        // non-empty result is written to the response. An empty firm prefix falls back to the
        // one-argument setter.
        if (StringUtils.hasLength(firmPrefix)) {
            this.redirectPage = PageUtil.uriBuilder(firmPrefix, verifyRedirectPage(redirectPage));
            if (getPageData() != null && getPageData().getUri().equals(this.redirectPage)) {
                this.redirectPage = "";
            }
            requestRedirect(this.redirectPage);
        } else {
            setRedirectPage(redirectPage);
        }
    }

    /**
     * <p>Setter for the field <code>redirectPage</code>.</p>
     *
     * @param redirectPage - the redirectTo to set
     */
    public void setRedirectPage(String redirectPage) {
        // Same self-redirect rule without a prefix: the verified target is stored, cleared when it
        // equals the current page URI, then written to the response if non-empty.
        this.redirectPage = verifyRedirectPage(redirectPage);
        if (getPageData() != null && getPageData().getUri().equals(this.redirectPage)) {
            this.redirectPage = "";
        }
        requestRedirect(this.redirectPage);
    }

    /**
     * <p>requestRedirect.</p>
     *
     * @param redirectPage a {@link java.lang.String} object.
     */
    private void requestRedirect(String redirectPage) {
        // Only sets the Location header and the 302 status. sendRedirect performs the actual
        // redirect later, reading the target back through getRedirectPage.
        if (StringUtils.hasLength(redirectPage) && getHttpServletResponse() != null) {
            getHttpServletResponse().setHeader("Location", redirectPage);
            getHttpServletResponse().setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
        }
    }

    /**
     * <p>Setter for the field <code>redirectToSavedRequest</code>.</p>
     *
     * @param redirectToSavedRequest the redirectToSavedRequest to set
     */
    public void setRedirectToSavedRequest(boolean redirectToSavedRequest) {
        this.redirectToSavedRequest = redirectToSavedRequest;
    }

    /**
     * <p>verifyRedirectPage.</p>
     *
     * @param redirectPage a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public String verifyRedirectPage(String redirectPage) {
        // Maps the target through RedirectPageManager; a mapped path that matches a known page
        // pattern is placed under the current page's pattern. The target is returned unchanged
        // when there is no page, when it is empty, or when it has no mapping.
        if (getPageData() != null && StringUtils.hasLength(redirectPage)) {
            String redirect = RedirectPageManager.INSTANCE.redirectToPath(redirectPage);
            if (StringUtils.hasLength(redirect)) {
                if (PagePatternManager.INSTANCE.pattern().existedPattern(redirect)) {
                    return PageUtil.uriBuilder(getPageData().getPagePattern(), redirect);
                }
                return redirect;
            }
        }
        return redirectPage;
    }

    /**
     * <p>Getter for the field <code>attachedQueryString</code>.</p>
     *
     * @return the attachedQueryString
     */
    public boolean isAttachedQueryString() {
        return attachedQueryString;
    }

    /**
     * <p>Setter for the field <code>attachedQueryString</code>.</p>
     *
     * @param attachedQueryString the attachedQueryString to set
     */
    public void setAttachedQueryString(boolean attachedQueryString) {
        this.attachedQueryString = attachedQueryString;
    }

    /**
     * <p>getUriFromAction.</p>
     *
     * @param action a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public String getUriFromAction(String action) {
        // Same result as action2Uri(action).
        return PageUtil.uriBuilder(getCtxPath(), getSitePrefix(),
                action + XUriManager.INSTANCE.getExtension());
    }

    /*
     * Customizable methods
     */
    protected String preparation(HttpServletRequest request) throws Exception {
        // Hook that execute() calls after ActionSupport.execute() and before the data services are
        // prepared; the default does nothing. Exceptions thrown here reach execute()'s handlers,
        // so a transaction is rolled back.
        return "success";
    }

    /**
     * Looks the bean up by type; only when that is ambiguous does it retry with the name, so the
     * name matters only for types with several beans.
     */
    protected <T> T getBean(String name, Class<T> clazz) {
        try {
            return WebContext.INSTANCE.cache().getBean(clazz);
        } catch (AmbiguousResolutionException e) {
            return WebContext.INSTANCE.cache().getBean(name, clazz);
        }

    }

    protected <T> T getBean(Class<T> clazz) {
        return WebContext.INSTANCE.cache().getBean(clazz);
    }

    /**
     * @param file
     */
    public void fileDispose(File file) {
        // Queued for deletion in execute()'s finally block; a file registered after execute() has
        // run is not deleted by it.
        this.filesDispose.add(file);
    }

    /*
     * Data Service Management region
     */

    /**
     * <p>Getter for the field <code>model</code>.</p>
     *
     * @return a {@link java.lang.Object} object.
     */
    @Override
    public Object getModel() {
        return model;
    }

    /**
     * <p>Getter for the field <code>modelContext</code>.</p>
     *
     * @return a {@link com.inet.xportal.web.template.ModelContext} object.
     */
    public ModelContext getPageModel() {
        return modelContext;
    }

    /**
     * <p>Getter for the field <code>cloudPageID</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getCloudPageID() {
        return cloudPageID;
    }

    /**
     * <p>Setter for the field <code>cloudPageID</code>.</p>
     *
     * @param cloudPageID a {@link java.lang.String} object.
     */
    public void setCloudPageID(String cloudPageID) {
        this.cloudPageID = cloudPageID;
    }

    /**
     * @param clazz
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> T getModel(Class<T> clazz) {
        // Returns the page model only when its class is exactly clazz (a subclass does not count);
        // otherwise BeanUtil builds the value from requestParams.
        if (getModel() != null && getModel().getClass().equals(clazz)) {
            return (T) getModel();
        }
        return getModel(clazz, getRequestParams());
    }

    @SuppressWarnings("unchecked")
    public <T> T getModel(Class<T> clazz, Map<String, Object> requestParams) {
        return BeanUtil.getModel(clazz, model, requestParams);
    }

    /**
     * <p>widgetExecute.</p>
     *
     * @param tile       a {@link com.inet.xportal.web.data.TileDTO} object.
     * @param dataModels a {@link java.util.Map} object.
     */
    public final void widgetExecute(TileDTO tile, Map<String, Object> dataModels) {
        // Prepares the tile's services, then runs its dependencies from last to first; for example
        // depends [a, b] runs b, then a. Each dependency is removed from the pending map so it is
        // not run twice. The remaining services run afterwards in map order. Each failure is
        // logged and skipped, and only non-null results go into dataModels under the service name.
        if (!CollectionUtils.isEmpty(tile.getDataservices())) {
            Map<String, DataSvcContext> depends = new HashMap<>();
            prepareDataservice(depends, null, tile.getDepends(), tile.getDataservices());

            if (!CollectionUtils.isEmpty(tile.getDepends())) {
                for (int i = tile.getDepends().size() - 1; i >= 0; i--) {
                    String key = tile.getDepends().get(i);
                    logger.debug("executing: " + key);
                    try {
                        Object model = serviceExecute(key, false);
                        if (model != null) {
                            dataModels.put(key, model);
                        }
                    } catch (Throwable e) {
                        logger.warn("Service {} fail. {}", key, e);
                    }
                    depends.remove(key);
                }
            }

            if (!CollectionUtils.isEmpty(depends)) {
                for (String name : depends.keySet()) {
                    logger.debug("executing: " + name);
                    try {
                        Object model = serviceExecute(name, false);
                        if (model != null) {
                            dataModels.put(name, model);
                        }
                    } catch (Throwable e) {
                        logger.warn("Service {} fail. {}", name, e);
                    }
                }
            }
        }

    }

    /**
     * @param dataSvc
     * @param ajaxName
     * @param depends
     * @param datas
     */
    protected final void prepareDataservice(Map<String, DataSvcContext> dataSvc, String ajaxName, List<String> depends,
                                            Map<String, DataSvcContext> datas) {
        // Dependencies come first. A dependency declared by the page or tile keeps its declared
        // context; otherwise the global registry's scope, page and expiry are used, and unknown
        // names are skipped. Then, if ajaxName is given and declared, only that service is added;
        // otherwise every declared service not already present is added. Example: depends [a],
        // declared {a, b, c} and ajaxName "c" give {a, c}.
        if (!CollectionUtils.isEmpty(depends)) {
            logger.debug("making service dependency..");
            for (String depend : depends) {
                logger.debug("service name {}", depend);
                if (datas.containsKey(depend)) {
                    dataSvc.put(depend, datas.get(depend));
                } else {
                    DataServiceDTO dataservice = DataServiceManager.INSTANCE.cache().getItem(depend);
                    if (dataservice != null) {
                        dataSvc.put(depend, new DataSvcContext(dataservice.getScope(), dataservice.getPage(), dataservice.getExpired()));
                    }
                }
            }
        }

        if (StringUtils.hasLength(ajaxName) && datas.containsKey(ajaxName)) {
            dataSvc.put(ajaxName, datas.get(ajaxName));
        } else {
            for (String svc : datas.keySet()) {
                if (!dataSvc.containsKey(svc)) {
                    dataSvc.put(svc, datas.get(svc));
                }
            }
        }

    }

    /**
     * @param properties
     */
    public final void tileApplication(JSONObject properties) {
        // Fills "application" from the request parameter or from the current application. It then
        // replaces every value starting with "$" by the request parameter named after it, or by
        // the bare name if that parameter is absent. Example: {"id": "$cat"} becomes {"id": 5}
        // with cat=5, or {"id": "cat"} without it.
        if (getRequestParams().containsKey("application")) {
            properties.put("application", getRequestParams().get("application"));
        } else {
            properties.put("application", getApplication());

        }

        for (Object k : properties.keySet()) {
            Object v = properties.get(k);
            String prop = XParamUtils.getString(v);
            if (prop.startsWith("$")) {
                String key = prop.substring(1);
                if (getRequestParams().containsKey(key)) {
                    properties.put(k, getRequestParams().get(key));
                } else {
                    properties.put(k, key);
                }
            }
        }
    }

    /**
     * @return
     */
    protected Map<String, JSONObject> getWidgetPlugins() {
        return getPageData().getWidgetPlugins();
    }

    /**
     * <p>prepareDataservice.</p>
     */
    @SuppressWarnings("deprecation")
    protected final void prepareDataservice(HashMap<String, DataSvcContext> depends) {
        // For HTML pages with widget plugins, each plugin is resolved into a tile, its themes and
        // scripts are collected, and the widget is compiled into the page. This happens before the
        // page's own services are prepared. The collected themes and scripts then become CSS and
        // script entries for this action.
        if (getPageData() != null) {
            logger.debug("prepareDataservice of {} page is processing ", getPageData().isHtmlPage());

            Map<String, JSONObject> plugins = getWidgetPlugins();
            if (getPageData().isHtmlPage() && !CollectionUtils.isEmpty(plugins)) {
                StrutsActionDTO action = getPageData().getAction();
                // Widgets are compiled for mobile output when the page's Struts action result is
                // "json-mobile" or "json-flutter", ignoring case.
                boolean MOBILE = action != null && ("json-mobile".equalsIgnoreCase(action.getResult()) || "json-flutter".equalsIgnoreCase(action.getResult()));
                Map<String, Object> tileThemes = new HashMap<String, Object>();
                Map<String, Object> tileScripts = new HashMap<String, Object>();
                logger.debug("plugin widgets preparation ..");
                // Plugins listed in the sorted order run first, in that order; plugins missing
                // from it follow in map order.
                List<String> sorted = new ArrayList<>(getPageData().getWidgetPluginsSorted());
                for (String plugin : plugins.keySet()) {
                    if (!sorted.contains(plugin)) {
                        sorted.add(plugin);
                    }
                }
                for (String plugin : sorted) {
                    JSONObject properties = JSONObject.fromObject(plugins.get(plugin));
                    logger.debug("JSONObject {} of {} widget", properties, plugin);

                    TileDTO tile = TilesCtxManager.INSTANCE.getWidget(this, plugin, properties);

                    logger.debug("Found {} from widget {}", tile, plugin);

                    if (tile != null) {

                        logger.debug("Tile {} changed to {}", plugin, tile.getUuid());

                        // A local list, cleared between the theme and script builders. Only
                        // tileThemes and tileScripts carry results forward, and this list shadows
                        // the inlines field.
                        List<String> inlines = new ArrayList<>();
                        WidgetTag.themeBuilder(getPageData().getSite(), inlines, tile, tileThemes);

                        inlines.clear();
                        WidgetTag.scriptBuilder(getPageData().getSite(), inlines, tile, tileScripts);

                        ((DefaultPageDeployHandler) ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler()).widgetCompile(getPageData(), tile, MOBILE);
                        // The compiled page is put back under "__pageid" so request-based lookups
                        // see it after compilation.
                        getHttpServletRequest().setAttribute("__pageid", getPageData());

                    }
                }

                // The theme and script maps span all plugins, so a resource named by several
                // widgets is added once.
                if (tileThemes.size() > 0) {
                    themeBuilder(getBrowser(), getSiteID(), tileThemes);
                }

                if (tileScripts.size() > 0) {
                    scriptBuilder(getBrowser(), getSiteID(), tileScripts);
                }
            }

            logger.debug("Page service found: {}", getPageData().getDataservices().size());
            prepareDataservice(getPageData(), depends);
        }
    }

    /**
     * <p>prepareDataservice.</p>
     *
     * @param requestPage a {@link com.inet.xportal.web.data.PageDTO} object.
     */
    @SuppressWarnings("deprecation")
    protected final void prepareDataservice(PageDTO requestPage, HashMap<String, DataSvcContext> dataSvc) {
        // An ajax name is taken from the "__ajax" request attribute only for type-3 pages with a
        // request; without it, every declared service is prepared.
        if (requestPage != null && !CollectionUtils.isEmpty(requestPage.getDataservices())) {
            String ajaxName = null;
            if (getHttpServletRequest() != null && requestPage.getType() == 3) {
                ajaxName = (String) getHttpServletRequest().getAttribute("__ajax");

            }
            prepareDataservice(dataSvc, ajaxName, requestPage.getDepends(), requestPage.getDataservices());
        }
    }

    private Object getServiceResult(String svc, Map<String, Object> models) {
        if (models != null && models.containsKey(svc)) {
            return models.get(svc);
        }
        return null;
    }

    /**
     * Skipped while another page runs through execute(PageDTO), when there is no value stack, and
     * for ajax pages. A ctx value already on the stack is reused; otherwise the ctx service runs.
     */
    protected final Object defaultFirstServiceExecution() {
        if (!pageInstanceMode && getValueStack() != null && !isAjaxRequest()) {

            Object ctx = getValueStack().findValue("ctx");
            if (ctx == null) {
                ctx = defaultServiceExecution("ctx");
            }
            logger.debug("Default first services {} result {} ", "ctx", ctx);
            return ctx;
        }

        return null;
    }

    /**
     * Runs a registered service with its global scope, page and expiry, and returns only the value
     * stored under the service's own name; null when the name is not registered.
     */
    protected final Object defaultServiceExecution(String svc) {
        DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem(svc);
        if (dataService != null) {
            return getServiceResult(svc, serviceExecute(svc,
                    new DataSvcContext(dataService.getScope(), dataService.getPage(), dataService.getExpired())));
        }

        return null;
    }

    /**
     * Same rules as the first step, applied to the themes service. execute() may call it several
     * times, and later calls find themes already on the stack.
     */
    protected final Object defaultLastServiceExecution() {
        if (!pageInstanceMode && getValueStack() != null && !isAjaxRequest()) {

            Object ctx = getValueStack().findValue("themes");
            if (ctx == null) {
                ctx = defaultServiceExecution("themes");
            }
            logger.debug("Default last services {} result {}", "themes", ctx);
            return ctx;
        }

        return null;
    }

    /**
     * <p>serviceExecute.</p>
     *
     * @param dataSvc a {@link java.util.HashMap} object.
     * @return a {@link java.lang.String} object.
     * @throws com.inet.xportal.web.exception.WebOSBOException if any.
     */
    protected final String serviceExecute(HashMap<String, DataSvcContext> dataSvc) throws WebOSBOException {
        return serviceExecute(getPageData(), dataSvc);
    }

    /**
     * Runs ctx first, then the page's dependencies from last to first, then the rest of the
     * prepared services in map order, and themes last. A dependency missing from the map goes to
     * serviceNotFound, which throws outside production. Each dependency is removed from the map so
     * the second loop skips it. The first recorded violation stops execution after themes run.
     * Every return value is "success".
     */
    protected final String serviceExecute(PageDTO requestPage, HashMap<String, DataSvcContext> dataSvcs) throws WebOSBOException {
        logger.debug("start service executing...");
        defaultFirstServiceExecution();
        if (requestPage != null && !CollectionUtils.isEmpty(dataSvcs)) {
            Map<String, Object> ajax = new HashMap<>();
            if (!requestPage.getDepends().isEmpty()) {
                for (int i = requestPage.getDepends().size() - 1; i >= 0; i--) {
                    String key = requestPage.getDepends().get(i);
                    logger.debug("Service {} is executing", key);
                    Map<String, Object> models = dataSvcs.get(key) == null ? this.<Map<String, Object>>serviceNotFound(key) : serviceExecute(key, dataSvcs.get(key));
                    if (models != null && models.containsKey(key)) {
                        // Results are collected only for type-3 pages, for the ajax push below.
                        if (requestPage.getType() == 3) {
                            ajax.put(key, models.get(key));
                        }
                    }
                    dataSvcs.remove(key);

                    if (getViolation().size() > 0) {
                        defaultLastServiceExecution();
                        return "success";
                    }
                }

            }

            if (!dataSvcs.isEmpty()) {
                for (String key : dataSvcs.keySet()) {
                    logger.debug("Service {} is executing", key);
                    Map<String, Object> models = serviceExecute(key, dataSvcs.get(key));
                    if (models != null && models.containsKey(key)) {
                        if (requestPage.getType() == 3) {
                            ajax.put(key, models.get(key));
                        }
                    }

                    if (getViolation().size() > 0) {
                        defaultLastServiceExecution();
                        return "success";
                    }
                }
            }

            defaultLastServiceExecution();

            // The result named by the "__ajax" attribute is pushed onto the top of the stack. If
            // that name is missing, the first collected value is pushed, and HashMap iteration
            // order decides which one that is.
            if (ajax.size() > 0 && getValueStack() != null) {
                logger.debug("ajax request..");

                String aj = getHttpServletRequest() == null ? "" : (String) getHttpServletRequest().getAttribute("__ajax");
                if (StringUtils.hasLength(aj) && ajax.containsKey(aj)) {
                    getValueStack().push(ajax.get(aj));
                } else {
                    getValueStack().push(ajax.values().toArray()[0]);
                }
            }
            logger.debug("service executing completed.");
            return "success";
        }

        defaultLastServiceExecution();

        return "success";
    }

    /**
     * <p>serviceExecute.</p>
     *
     * @param name a {@link java.lang.String} object.
     * @return a {@link java.lang.Object} object.
     * @throws com.inet.xportal.web.exception.WebOSBOException if any.
     */
    public final Object serviceExecute(String name) throws WebOSBOException {
        return serviceExecute(name, false);
    }

    /**
     * <p>serviceNotFound.</p>
     *
     * @param name a {@link java.lang.String} object.
     * @param <T> a T class.
     * @return a {@link java.lang.Object} object.
     * @throws com.inet.xportal.web.exception.WebOSBOException if any.
     */
    private <T> T serviceNotFound(String name) throws WebOSBOException {
        // In production, a missing service yields null and the caller carries on; otherwise it
        // throws a WebOSBOException naming the service.
        if (ConfigureLoader.INSTANCE.production()) {
            return null;
        }
        throw new WebOSBOException(String.format("The [%s] service was not found.", name));
    }

    /**
     * <p>serviceExecute.</p>
     *
     * @param name        a {@link java.lang.String} object.
     * @param useCacheKey a boolean.
     * @return a {@link java.lang.Object} object.
     * @throws com.inet.xportal.web.exception.WebOSBOException if any.
     */
    public final Object serviceExecute(String name, boolean useCacheKey) throws WebOSBOException {
        // Only registered services run; other names go to serviceNotFound. The expiry is 0 unless
        // useCacheKey is set, in which case the page's declared expiry wins over the service
        // default. The result is the value under the service name, or null.
        if (!DataServiceManager.INSTANCE.cache().contains(name)) {
            return serviceNotFound(name);
        }

        DataServiceDTO dataservice = DataServiceManager.INSTANCE.cache().getItem(name);
        int expired = 0;
        if (useCacheKey) {
            if (getPageData() != null && getPageData().getDataservices().containsKey(name)) {
                expired = getPageData().getDataservices().get(name).getExpired();
            } else {
                expired = dataservice.getExpired();
            }
        }

        Map<String, Object> models = serviceExecute(dataservice, name, expired, null);
        if (models != null && models.containsKey(name)) {
            return models.get(name);
        }
        return null;
    }

    /**
     * <p>serviceExecute.</p>
     *
     * @param name       a {@link java.lang.String} object.
     * @param dataSource a {@link com.inet.xportal.web.template.DataSvcContext} object.
     * @return a {@link java.util.Map} object.
     * @throws com.inet.xportal.web.exception.WebOSBOException if any.
     */
    public final Map<String, Object> serviceExecute(String name, DataSvcContext dataSource) throws WebOSBOException {
        // A name not in the local registry is served only when its context names another
        // application. Then a value already on the stack is reused, or else RpcDiscoveryAction
        // invokes that application with a copy of requestParams, and every non-null entry of the
        // reply is stacked and returned. An empty application, a local application or an empty
        // reply goes to serviceNotFound, as does a suspended local service.
        Map<String, Object> models = new HashMap<>();
        logger.debug("serviceExecute {} is found {}", name, DataServiceManager.INSTANCE.cache().contains(name));
        if (!DataServiceManager.INSTANCE.cache().contains(name)) {
            logger.debug("Discovery service {} from application {} ", name, dataSource.getApplication());
            if (!StringUtils.hasLength(dataSource.getApplication()) || WebContext.INSTANCE.cache().localApplication(dataSource.getApplication())) {
                return serviceNotFound(name);
            } else {
                // A result already on the stack, for example from an earlier remote call, is
                // reused together with any of this context's variable names found there.
                Object object = getDataFromStack(name);
                if (object != null) {
                    models.put(name, object);
                    if (!CollectionUtils.isEmpty(dataSource.getVariables())) {
                        for (String alia : dataSource.getVariables().keySet()) {
                            if (!name.equals(alia)) {
                                object = getDataFromStack(alia);
                                if (object != null) {
                                    models.put(alia, object);
                                }
                            }
                        }
                    }

                    return models;
                }

                RpcDiscoveryAction discovery = WebContext.INSTANCE.cache().getBean(RpcDiscoveryAction.class);
                logger.debug("discovery {} service from {} application.", discovery, dataSource.getApplication());
                if (discovery != null) {
                    logger.debug("RpcDiscoveryAction param : {}", getRequestParams());
                    JSONObject result = discovery.invoke(dataSource.getApplication(), name, this, dataSource.getVariables(),
                            new HashMap<String, Object>(getRequestParams()));
                    if (result != null && !result.isEmpty()) {
                        for (Object k : result.keySet()) {
                            String key = k.toString();
                            Object data = result.get(k);
                            if (data != null) {
                                logger.debug("Data object {} is added in stack with name {}", data, key);
                                models.put(key, data);
                                stackvalue(key, data);
                            }
                        }

                        return models;
                    }
                }

                return serviceNotFound(name);
            }
        }
        DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem(name);
        // A registered service flagged as suspended is treated as missing.
        if (dataService.isSuppended()) {
            return serviceNotFound(name);
        }
        logger.debug("service {} is executing...", name);
        return serviceExecute(dataService, name, dataSource.getExpired(), dataSource.getVariables());
    }

    /**
     * <p>serviceExecute.</p>
     *
     * @param dataService a {@link com.inet.xportal.web.data.DataServiceDTO} object.
     * @param name        a {@link java.lang.String} object.
     * @param expired     a int.
     * @param alias       a {@link java.util.Map} object.
     * @return a {@link java.util.Map} object.
     * @throws com.inet.xportal.web.exception.WebOSBOException if any.
     */
    public final Map<String, Object> serviceExecute(DataServiceDTO dataService, String name, int expired, Map<String, JSONObject> alias) throws WebOSBOException {
        // If the name already has a value on the stack, that value and any alias values found
        // there are returned without running anything. Otherwise the bean is resolved by name and
        // class. The main execution runs when there are no aliases or when the aliases include the
        // name itself, in which case that alias's variables overlay a copy of requestParams. A
        // non-null result is mapped to page variables and stacked, and then each other alias runs
        // in the private serviceExecute.
        Map<String, Object> models = new HashMap<>();

        logger.debug("service {} is executing...", name);
        Object object = getDataFromStack(name);
        if (object != null) {
            models.put(name, object);
            mapServiceVariables(name, object);
            if (!CollectionUtils.isEmpty(alias)) {
                for (String key : alias.keySet()) {
                    if (!name.equals(key)) {
                        object = getDataFromStack(key);
                        if (object != null) {
                            mapServiceVariables(name, object);
                            models.put(key, object);
                        }
                    }
                }
            }

            return models;
        }

        long time = System.currentTimeMillis();
        DataServiceMarker webSvc = (DataServiceMarker) getBean(name, dataService.getClazz());
        if (webSvc == null) {
            return serviceNotFound(name);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("load data service from bean manager! {}", System.currentTimeMillis() - time);
            time = System.currentTimeMillis();
        }

        Map<String, Object> param = new HashMap<>(getRequestParams());

        logger.debug("Service parameter building...");
        if (CollectionUtils.isEmpty(alias) || alias.containsKey(name)) {
            if (alias != null && alias.containsKey(name)) {
                serviceVariableMapping(param, alias.get(name));
            }

            WebDataService webService = webSvc.execution(this, dataService, param);

            // A closeable service is added to the web scope's list of closeable services; without
            // a scope it is not added.
            if (dataService.isCloseable() && getWebScope() != null) {
                getWebScope().getClosesvcs().add((AutoCloseable) webSvc);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Time is spent from {} service {}", name, System.currentTimeMillis() - time);
                time = System.currentTimeMillis();
            }

            if (webService != null) {
                object = webService.getData();

                if (object != null) {
                    logger.debug("variables mapping and data put in stack of {} service.", name);
                    mapServiceVariables(name, object);
                    stack(name, webService, object);
                    models.put(name, object);
                }
            }

        }

        serviceExecute(webSvc, dataService, name, alias, models);

        logger.debug("service done!");

        return models;
    }

    /**
     * <p>serviceExecute.</p>
     *
     * @param dataService a {@link com.inet.xportal.web.data.DataServiceDTO} object.
     * @param param       a {@link java.util.Map} object.
     * @return a {@link java.lang.Object} object.
     * @throws com.inet.xportal.web.exception.WebOSBOException if any.
     */
    @SuppressWarnings("deprecation")
    public final Object serviceExecute(DataServiceDTO dataService, Map<String, Object> param) throws WebOSBOException {
        // Uses the service's configured name.
        return serviceExecute(dataService, dataService.getName(), param);
    }

    /**
     * <p>serviceExecute.</p>
     *
     * @param dataService a {@link com.inet.xportal.web.data.DataServiceDTO} object.
     * @param name        a {@link java.lang.String} object.
     * @param param       a {@link java.util.Map} object.
     * @return a {@link java.lang.Object} object.
     * @throws com.inet.xportal.web.exception.WebOSBOException if any.
     */
    @SuppressWarnings("deprecation")
    public final Object serviceExecute(DataServiceDTO dataService, String name, Map<String, Object> param) throws WebOSBOException {
        // Simpler path: a stacked value is returned as it is. Otherwise the service runs with the
        // given parameters unchanged, without page-variable mapping or aliases, and a non-null
        // result is stacked.
        logger.debug("service {} is executing...", name);
        Object object = getDataFromStack(name);
        if (object != null) {
            return object;
        }

        long time = System.currentTimeMillis();
        DataServiceMarker webSvc = (DataServiceMarker) getBean(name, dataService.getClazz());
        if (webSvc == null) {
            return serviceNotFound(name);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("load data service from bean manager! {}", System.currentTimeMillis() - time);
            time = System.currentTimeMillis();
        }

        logger.debug("Service parameter building...");
        WebDataService webService = webSvc.execution(this, dataService, param);
        if (dataService.isCloseable() && getWebScope() != null) {
            getWebScope().getClosesvcs().add((AutoCloseable) webSvc);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Time is spent from {} service {}", name, System.currentTimeMillis() - time);
            time = System.currentTimeMillis();
        }

        if (webService != null) {
            object = webService.getData();

            if (object != null) {
                stack(name, webService, object);
                return object;
            }
        }

        logger.debug("service done!");

        return null;
    }

    /**
     * @param webSvc
     * @param dataService
     * @param name
     * @param alias
     * @param models
     * @throws WebOSBOException
     */
    private void serviceExecute(DataServiceMarker webSvc, DataServiceDTO dataService, String name,
                                Map<String, JSONObject> alias, Map<String, Object> models) throws WebOSBOException {
        // Each alias other than the service name is either taken from the stack or produced by
        // running the same service with requestParams overlaid by that alias's variables. A new
        // result is stacked under the alias, and also under the service name when nothing is there
        // yet, so the first alias result also stands in for the service.
        if (CollectionUtils.isEmpty(alias)) {
            return;
        }

        for (String variable : alias.keySet()) {
            if (!name.equals(variable)) {
                Object object = getDataFromStack(variable);
                if (object != null) {
                    mapServiceVariables(name, object);
                    models.put(variable, object);
                } else {
                    JSONObject vars = alias.get(variable);
                    logger.debug("Alias {} object {}", variable, vars);

                    long time = System.currentTimeMillis();
                    logger.debug("Execute {} by alias {}", name, variable);
                    Map<String, Object> param = new HashMap<>(getRequestParams());

                    serviceVariableMapping(param, vars);
                    WebDataService _webService = webSvc.execution(this, dataService, param);
                    if (logger.isDebugEnabled()) {
                        logger.debug("alias {} process {}", variable, (System.currentTimeMillis() - time));
                        time = System.currentTimeMillis();
                    }

                    if (dataService.isCloseable() && getWebScope() != null) {
                        getWebScope().getClosesvcs().add((AutoCloseable) webSvc);
                    }

                    if (_webService != null) {
                        object = _webService.getData();

                        if (object != null) {

                            mapServiceVariables(name, object);
                            models.put(variable, object);
                            logger.debug("Put alias {} into stack.", variable);

                            stack(variable, _webService, object);
                            if (getDataFromStack(name) == null) {
                                stack(name, _webService, object);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For a map-iterator service, each entry of a map result is stacked under its own key and the
     * service name itself is not set; for example {"a": 1, "b": 2} stacks a and b. Any other
     * result is stacked under the name.
     */
    protected final Object stack(String name, WebDataService webService, Object object) {
        if (webService.isMapIterator() && object instanceof Map<?, ?>) {
            Map<String, Object> values = (Map<String, Object>) object;
            if (!CollectionUtils.isEmpty(values)) {
                Set<String> names = values.keySet();
                for (String key : names) {
                    stackvalue(key, values.get(key));
                }
            }
        } else {
            stackvalue(name, object);
        }
        return object;
    }

    /**
     * @param name
     * @param object
     */
    public final void stackvalue(String name, Object object) {
        // Does nothing when no stack is available.
        if (getValueStack() != null) {
            getValueStack().set(name, object);
        }
    }

    /**
     * Word characters in one or more dot-separated segments: "user.name" matches, while "a[0]",
     * "x-y" and "a..b" do not.
     */
    private static final Pattern PLAIN_NAME = Pattern.compile("\\w+(\\.\\w+)*");

    private static boolean plainName(String name) {
        return name != null && PLAIN_NAME.matcher(name).matches();
    }

    /**
     * <p>captchaText.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    protected final String captchaText() {
        // Reads the "captcha" parameter, first from the Struts parameters (unwrapped to a single
        // value) and then from the raw request; returns "" without a request.
        String captcha = "";
        if (getHttpServletRequest() != null) {

            if (ServletActionContext.getContext() != null) {
                Parameter param = ServletActionContext.getContext().getParameters()
                        .get(".captcha".substring(1));
                if (param != null) {
                    captcha = XParamUtils.getString(strutsParamBuilder(param));
                }
            }

            if (!StringUtils.hasLength(captcha)) {
                captcha = getHttpServletRequest().getParameter(".captcha".substring(1));
            }
        }

        return captcha;
    }

    /**
     * <p>captchaUpdate.</p>
     *
     * @param captcha a {@link java.lang.String} object.
     */
    public final void captchaUpdate(String captcha) {
        // Stores the expected text under ".captcha" and the time in milliseconds under
        // ".captchaTime"; getSession() creates a session if needed.
        if (getHttpServletRequest() != null) {
            HttpSession session = getHttpServletRequest().getSession();
            session.setAttribute(".captcha", captcha);
            session.setAttribute(".captchaTime", System.currentTimeMillis());
        }
    }

    /**
     * <p>execute.</p>
     *
     * @param pageDTO a {@link PageDTO} object.
     * @throws WebOSBOException if any.
     */
    public final void execute(PageDTO pageDTO) throws WebOSBOException {
        // Runs another page's data services inside this action. While they run, the page-instance
        // flag turns off the ctx and themes defaults, "__pageid" points at the other page, and
        // svcnames lists its services. The finally block restores the flag, svcnames and, when
        // there was one, the original page attribute, even on failure.
        PageDTO originPage = getPageData();
        List<String> srcs = new ArrayList<String>(svcnames);
        try {
            HashMap<String, DataSvcContext> datas = new HashMap<String, DataSvcContext>();
            pageInstanceMode = true;
            if (getHttpServletRequest() != null) {
                getHttpServletRequest().setAttribute("__pageid", pageDTO);
            }

            svcnames.clear();

            logger.debug("dataservice preparation ..");

            prepareDataservice(pageDTO, datas);
            svcnames.addAll(datas.keySet());

            logger.debug("dataservice execute..");
            serviceExecute(pageDTO, datas);

        } finally {
            pageInstanceMode = false;
            if (getHttpServletRequest() != null && originPage != null) {
                getHttpServletRequest().setAttribute("__pageid", originPage);
            }

            // Restores the caller's service names so this action's templates see its own services
            // again.
            svcnames.clear();
            svcnames.addAll(srcs);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String execute() throws Exception {
        // Violations from earlier runs are cleared so that only this request's checks count.
        getViolation().clear();

        if (isAccessDenied()) {
            logger.error("This request was changed by caller!");
            getViolation().add(new ViolationDTO("ACCESS_DENIED", "ACCESS_DENIED", 1, "ACCESS_DENIED"));
            throw new WebSecurityException("Bad request!");
        }

        // Expired contract and exceeded quota are checked through RestrictionFactory, in that
        // order. Either one records a violation and throws WebSecurityException before the page is
        // looked up.
        if (RestrictionFactory.INSTANCE.restriction(new String[]{"EXPIRED-CONTRACT"}, this)) {
            logger.error("The contract is expired!");
            getViolation().add(new ViolationDTO("EXPIRED_CONTRACT", "EXPIRED_CONTRACT", 1, "EXPIRED_CONTRACT"));
            throw new WebSecurityException("Access denied!");
        }

        if (RestrictionFactory.INSTANCE.restriction(new String[]{"QUOTA-LIMITATION"}, this)) {
            logger.error("The contract is exceeded quota!");
            getViolation().add(new ViolationDTO("QUOTA_LIMITATION", "QUOTA_LIMITATION", 1, "QUOTA_LIMITATION"));
            throw new WebSecurityException("Access denied!");
        }


        boolean valid = true;
        logger.debug("Captcha validation");
        // valid is assigned inside the condition. A failed captcha check can still be waived when
        // the model implements FormCaptchaVisible and its ignoreCapcha returns true.
        if (!(valid = ConfigureLoader.INSTANCE.ini().getServiceContext().captchaValidation(captchaText(), this))) {
            if (getModel() instanceof FormCaptchaVisible) {
                valid = ((FormCaptchaVisible) getModel()).ignoreCapcha(this, getRequestParams());
            }

        }

        // A captcha failure does not throw. It records a violation, pushes the error report and
        // returns "success" without running any services.
        if (!valid) {
            getViolation().add(new ViolationDTO("CAPTCHA", "CAPTCHA", 1, "captcha.unmatched"));
            reportWebError();
            return "success";
        }

        logger.debug("Site looking up..");
        if (getPageData() == null) {
            logger.error("Page is not found from this request.");
            throw new WebOSBOException("Bad request!");
        }

        // Pages marked POST-only reject other methods with WebSecurityException.
        if (getPageData().isPostMethod() && !isPostRequest()) {
            logger.error("The request must be POST required.");
            throw new WebSecurityException("Bad request!");
        }

        if (getSite() == null) {
            logger.error("Site request does not existed.");
            throw new WebOSBOException("Bad request!");
        }

        // The resolved site is written into the shared WebContext cache and also used as the firm
        // profile.
        WebContext.INSTANCE.cache().setSitePrefix(getSite().getPrefix());
        WebContext.INSTANCE.cache().setSiteID(getSite().getUuid());
        setFirmProfile(getSite());

        setCloudPageID(getPageData().getKey());
        // A page-level redirect is registered now (Location header and 302) and carried out by
        // sendRedirect at the end, unless violations occur.
        if (StringUtils.hasLength(getPageData().getRedirectPage())) {
            setRedirectPage(getPageData().getRedirectPage());
        }

        logger.debug("Page cache validation..");
        // A positive page cache scope selects a cache key from CacheID, and the key is placed on
        // the stack for CacheTag. A non-empty cached entry short-circuits the request: any pending
        // redirect is sent and no services run.
        if (getPageData().getScopePage() > 0) {
            String cacheId = CacheID(getPageData().getScopePage(), "ca$he");
            if (getValueStack() != null) {
                getValueStack().set(CacheTag.cacheVariable(getPageData().getScopePage()), cacheId);
            }
            if (WebContentManager.INSTANCE.cache().contains(cacheId)
                    && StringUtils.hasLength(WebContentManager.INSTANCE.cache().getItem(cacheId))) {
                sendRedirect();
                return "success";
            }
        }

        logger.debug("Data model verification...");
        // Model constraint failures stop the request here, before any transaction is begun.
        if (modelViolation()) {
            reportWebError();
            return "success";
        }

        /* Transaction management region */
        String result = "success";
        // Only transactional pages begin a JTA transaction; the success path commits or rolls it
        // back, and each catch block below rolls it back under the same condition.
        if (getPageData().isTransaction()) {
            logger.debug("Page transaction ..");
            jta.begin();
        }

        try {

            /*
             * Parameter mapping
             */
            if (ServletActionContext.getContext() != null) {
                HttpParameters params = ServletActionContext.getContext().getParameters();
                if (!CollectionUtils.isEmpty(params)) {
                    ValueStack vstack = getValueStack();
                    if (vstack != null) {
                        Set<String> names = params.keySet();
                        for (String name : names) {
                            // Request parameters go onto the stack only where no value of that
                            // name can be found, so values already there are not overwritten by
                            // user input. Single values are unwrapped from their arrays. Only
                            // plain dotted names are looked up; other names are skipped.
                            if (plainName(name) && vstack.findValue(name) == null) {
                                Parameter v = params.get(name);
                                if (v != null) {
                                    vstack.set(name, strutsParamBuilder(v));
                                }
                            }
                        }
                    }
                }
            }

            if (getHttpServletRequest() != null) {
                // An image max-age set as a request attribute is exposed to the view as "maxAge".
                Object maxAge = getHttpServletRequest().getAttribute("__image_max_age");
                if (maxAge != null && getValueStack() != null) {
                    getValueStack().set("maxAge", maxAge);
                }
            }

            /*
             * preparation line
             */
            logger.debug("Run business ..");
            // ActionSupport.execute() returns "success"; its result is not kept.
            super.execute();

            logger.debug("business preparation ..");
            result = preparation(getHttpServletRequest());

            /*
             * dataservice and security management
             */
            HashMap<String, DataSvcContext> datas = new HashMap<String, DataSvcContext>();
            logger.debug("dataservice preparation ..");
            // Widget preparation and page service selection run before the names are recorded, so
            // svcnames holds exactly the services about to run.
            prepareDataservice(datas);
            svcnames.addAll(datas.keySet());

            logger.debug("dataservice execute..");
            result = serviceExecute(datas);

            // Makes sure themes are stacked; when serviceExecute already ran it, the stacked value
            // is reused.
            defaultLastServiceExecution();

            // Any violation, whether recorded by a service or by fieldError, triggers an error
            // report and a rollback instead of a commit.
            if (!CollectionUtils.isEmpty(getViolation())) {
                logger.debug("Error report !");

                reportWebError();
                logger.debug("rollback forced!");
                if (getPageData().isTransaction()) {
                    jta.rollback();
                }
                result = "success";
            } else {
                if (getPageData().isTransaction()) {
                    logger.debug("committed ..");
                    jta.commit();
                }

                // View functions are copied into vfn only for a successful run.
                if (ViewFunctionManager.INSTANCE.function().cacheSize() > 0) {
                    for (String k : ViewFunctionManager.INSTANCE.function().getKeys()) {
                        getVfn().put(k, ViewFunctionManager.INSTANCE.function().getItem(k));
                    }
                }
            }

            // Analytics run here whether or not violations were recorded; a thrown exception skips
            // them.
            webAnalytics(getHttpServletRequest(), getPageUrl());
            // Redirects only when no violations were recorded, so an error report is not replaced
            // by a redirect.
            if (CollectionUtils.isEmpty(getViolation())) {
                logger.debug("call direct to another page if this action supported.");
                sendRedirect();
            }

            logger.debug("action is end with SUCCESS status!");
            return "success";
        } catch (OverQuotaException e) {
            if (getPageData().isTransaction()) {
                jta.rollback();
            }
            if (CollectionUtils.isEmpty(getViolation())) {
                throw e;
            }
            reportWebError();
        } catch (WebFirewallException e) {
            if (getPageData().isTransaction()) {
                jta.rollback();
            }
            if (CollectionUtils.isEmpty(getViolation())) {
                throw e;
            }
            reportWebError();
        } catch (ExpiredContractException e) {
            if (getPageData().isTransaction()) {
                jta.rollback();
            }
            if (CollectionUtils.isEmpty(getViolation())) {
                throw e;
            }
            reportWebError();
        } catch (UnauthorizedException ex) {
            if (getPageData().isTransaction()) {
                jta.rollback();
            }
            if (CollectionUtils.isEmpty(getViolation())) {
                throw new WebSecurityException(ex);
            }
            reportWebError();
        } catch (WebOSBOException ex) {
            // The two WebOS handlers first make sure themes are stacked, so an error view still
            // has them.
            defaultLastServiceExecution();
            if (getPageData().isTransaction()) {
                jta.rollback();
            }
            if (CollectionUtils.isEmpty(getViolation())) {
                throw ex;
            }
            reportWebError();
        } catch (WebOsException ex) {
            defaultLastServiceExecution();
            if (getPageData().isTransaction()) {
                jta.rollback();
            }
            if (CollectionUtils.isEmpty(getViolation())) {
                throw new WebOSBOException(ex);
            }
            reportWebError();
        } catch (final RuntimeException ex) {
            if (getPageData().isTransaction()) {
                jta.rollback();
            }
            if (CollectionUtils.isEmpty(getViolation())) {
                throw new WebOSBOException(ex);
            }

            reportWebError();

        } catch (final Throwable thr) {
            if (getPageData().isTransaction()) {
                jta.rollback();
            }
            if (CollectionUtils.isEmpty(getViolation())) {
                throw new WebOSBOException(thr);
            }
            reportWebError();

        } finally {
            // Runs on every exit. Each file that still exists is deleted, failures are ignored,
            // and the list is not cleared.
            if (filesDispose.size() > 0) {
                for (File file : filesDispose) {
                    try {
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                    } catch (Throwable e) {

                    }
                }
            }
        }

        // After a reported failure, result holds the last value assigned before it, such as the
        // return value of preparation.
        return StringUtils.hasLength(result) ? result : "success";
    }

    /**
     * <p>validate.</p>
     */
    @Override
    public void validate() {
        // Chooses the language in this order: the model's intl (for a BaseRequestModel) or the
        // "intl" parameter, then the session's "__lanagueid", then SecurityUtil's language. A
        // value not in the configured language list (compared case-insensitively) becomes "vi".
        // Example: "fr" when only vi and en are configured gives "vi".
        logger.debug("Action validating..");
        if (getHttpServletRequest() == null) {
            return;
        }

        String lang = "vi";
        if (getModel() instanceof BaseRequestModel) {
            lang = ((BaseRequestModel) getModel()).getIntl();
        } else {
            lang = getHttpServletRequest().getParameter("intl");
        }
        if (!StringUtils.hasLength(lang)) {
            Object intl = getHttpServletRequest().getSession().getAttribute("__lanagueid");
            if (intl != null && intl instanceof String) {
                lang = (String) intl;
            } else {
                lang = SecurityUtil.getLanguage();
            }
        }

        if (StringUtils.hasLength(lang)) {
            boolean exists = false;
            for (String lan : ConfigureLoader.INSTANCE.ini().getLanguage()) {
                if (lan.equalsIgnoreCase(lang)) {
                    exists = true;
                    break;
                }
            }

            deflang = exists ? lang : "vi";
        } else {
            deflang = "vi";
        }

        // The chosen language is kept in both the request and the session, so later requests start
        // from it.
        getHttpServletRequest().setAttribute("__lanagueid", deflang);
        getHttpServletRequest().getSession(true).setAttribute("__lanagueid", deflang);

        logger.debug("Action locale: " + deflang);

        if (ServletActionContext.getContext() != null) {
            // "en_US" is split into Locale("en", "US"), while "en" gives Locale("en"); both come
            // from the shared locale cache.
            String[] locale = deflang.split("_");
            if (locale.length > 1) {
                ServletActionContext.getContext().setLocale(getLocate(locale[0], locale[1]));
            } else {
                ServletActionContext.getContext().setLocale(getLocate(locale[0]));
            }
        }

        // getLocale() now returns the locale just set on the ActionContext, which is handed to
        // ResourceLocaleUtils for this session.
        ResourceLocaleUtils.setLocale(getHttpServletRequest().getSession(), getLocale());

        logger.debug("validate: parsing parameter...");
        // Every Struts parameter is copied into requestParams with single values unwrapped,
        // overwriting any entry of the same name.
        HttpParameters params = ServletActionContext.getContext().getParameters();
        if (!CollectionUtils.isEmpty(params)) {

            Set<String> names = params.keySet();
            for (String name : names) {
                logger.debug("parameter {}", name);
                Parameter param = params.get(name);
                if (param != null) {
                    getRequestParams().put(name, strutsParamBuilder(param));
                }
            }
        }

        logger.debug("Mapping data ...");

        // Runs after the parameters are copied, so "$name" mappings can read them.
        mapRequestVariables();

        logger.debug("validation done!");
    }

    /**
     * @param name
     * @param object
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    protected final void mapServiceVariables(String name, Object object) {
        // Applies page variables whose mapping is a two-element String array [service, path]. When
        // the service matches name (ignoring case), "$" assigns the whole result and any other
        // path is evaluated as "service.path" against the result. A mapping whose path is
        // "xvariable" for another service evaluates that expression ID on the stack. Variables
        // that already hold a non-null request value are skipped, so request input wins. Example:
        // "title" -> ["news", "item.title"] evaluates "news.item.title".
        if (object == null || getPageData() == null) {
            return;
        }

        Map<String, Object> mapping = getPageData().getVariables();
        if (CollectionUtils.isEmpty(mapping)) {
            return;
        }
        Set<String> names = mapping.keySet();
        for (String variable : names) {
            logger.debug("map data to {}", variable);
            if (getRequestParams().containsKey(variable) && getRequestParams().get(variable) != null) {
                continue;
            }
            Object nm = mapping.get(variable);

            if (nm != null && nm instanceof String[]) {
                String[] values = (String[]) nm;
                if (values.length == 2) {
                    if (name.equalsIgnoreCase(values[0])) {
                        if ("$".equals(values[1])) {
                            assignValue(variable, object);
                        } else {

                            Object v = mapServiceVariable(values[0] + "." + values[1], name, object);
                            if (v != null) {
                                assignValue(variable, v);
                            }
                        }
                    } else if ("xvariable".equals(values[1])) {
                        if (getValueStack() != null) {
                            try {
                                Object v = ExpressionUtil.executeExpressionByID(values[0], getValueStack().getContext());
                                logger.debug("Value from xvariable is {}", v);
                                if (v != null) {
                                    assignValue(variable, v);
                                }

                            } catch (Throwable e) {
                                logger.warn(String.format("The variable %s was not suported from xvariable %s.", variable, values[0]), e);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * @param expr
     * @param name
     * @param obj
     * @return
     */
    @SuppressWarnings({"deprecation", "unchecked", "UnusedReturnValue"})
    protected final Object mapServiceVariable(String expr, String name, Object obj) {
        // Evaluates expr with the service result bound under its name. Evaluation errors are
        // logged and give null, so the variable is left unset.
        try {
            logger.debug("map data to variable {} from dataservice {}", expr, name);
            Map<String, Object> values = new HashMap<String, Object>();
            values.put(name, obj);
            Object v = ExpressionUtil.eval(expr, values);
            logger.debug("Value from dataservice is {}", v);
            return v;
        } catch (Throwable e) {
            logger.warn(String.format("The variable %s was not suported from service %s.", expr, name), e);
            return null;
        }
    }

    /**
     * Applies page variables whose mapping is not a String array: "$key" copies the request
     * parameter key when present, and any other value is assigned literally. Variables with a
     * non-null request value are skipped. Example: "size" -> "$limit" with limit=20 assigns 20,
     * and "kind" -> "news" assigns "news".
     */
    protected final void mapRequestVariables() {
        if (getPageData() == null) {
            return;
        }
        Map<String, Object> mapping = getPageData().getVariables();
        if (CollectionUtils.isEmpty(mapping)) {
            return;
        }

        Set<String> names = mapping.keySet();
        for (String variable : names) {
            if (getRequestParams().containsKey(variable) && getRequestParams().get(variable) != null) {
                continue;
            }
            Object nm = mapping.get(variable);

            if (nm != null && !(nm instanceof String[])) {
                if (nm instanceof String) {
                    String _nm = (String) nm;

                    if (_nm.startsWith("$")) {
                        String key = _nm.substring(1);
                        if (getRequestParams().containsKey(key)) {
                            assignValue(variable, getRequestParams().get(key));
                        }
                    } else {
                        assignValue(variable, nm);
                    }
                } else {
                    assignValue(variable, nm);
                }
            }
        }

    }

    /**
     * @param var
     * @param v
     */
    @SuppressWarnings("deprecation")
    protected final void assignValue(String var, Object v) {
        // A variable that is a property of the page model is set on the model bean using the
        // property's declared class; otherwise it goes onto the stack. Either way it is recorded
        // in requestParams, so later mapping passes skip it.
        logger.debug("assign value {} to name : {} ", v, var);
        if (getPageModel() != null && ModelDataManager.INSTANCE.containsKey(getPageModel(), var)) {
            Class<?> clazz = (Class<?>) getPageModel().getProperties().get(var);
            if (clazz != null) {
                BeanUtil.beanValueAssign(getModel(), clazz, var, v);
            }
        } else {
            logger.debug("update {} into stack as needed", var);
            stackvalue(var, v);
        }
        getRequestParams().put(var, v);
    }

    /**
     * @param type
     * @param prefix
     * @return String
     */
    protected final String CacheID(int type, String prefix) {

        // Builds the page cache key from the scope type. Type 20 returns the prefix itself; 10
        // uses StringUUID.uuid of the session ID, 21 of the request URI, 22 of URI and query, 11
        // of session and URI, and 12 of session, URI and query. Any other type, or a request-bound
        // type without a request, gives null. Example: type 21 with URI "/a/b" gives "/" + prefix
        // + "/" + uuid("/a/b").
        if (type == 20) {
            return prefix;
        } else if (getHttpServletRequest() == null) {
            return null;
        }

        String cacheId = "/" + prefix + "/";
        String session = getHttpServletRequest().getSession().getId();
        if (type == 10) {
            return cacheId + StringUUID.uuid(session);
        }

        String requestURI = getHttpServletRequest().getRequestURI();
        if (type == 21) {
            return cacheId + StringUUID.uuid(requestURI).toString();
        }

        String queryString = getHttpServletRequest().getQueryString();
        if (type == 22) {
            return cacheId + StringUUID.uuid(requestURI + "?" + queryString).toString();
        } else if (type == 11) {
            return cacheId + StringUUID.uuid(session + ":" + requestURI).toString();
        } else if (type == 12) {
            return cacheId + StringUUID.uuid(session + ":" + requestURI + "?" + queryString).toString();
        } else {
            return null;
        }
    }

    /*
     * Helper functions region
     */

    /**
     * <p>modelViolation.</p>
     *
     * @return a boolean.
     */
    protected boolean modelViolation() {
        // Runs OVal on the page model and copies every constraint violation. Returns true when at
        // least one was found, and false for a null model.
        Object model = getModel();
        if (model != null) {
            List<ConstraintViolation> constraintViolations = getValidator().validate(model);
            if (!CollectionUtils.isEmpty(constraintViolations)) {
                for (ConstraintViolation violation : constraintViolations) {
                    getViolation().add(new ViolationDTO(violation.getCheckName(), violation.getErrorCode(),
                            violation.getSeverity(), violation.getMessage()));
                }

                return true;
            }
        }
        return false;
    }

    /**
     * <p>getLocate.</p>
     *
     * @param lang a {@link java.lang.String} object.
     * @return a {@link java.util.Locale} object.
     */
    protected final Locale getLocate(String lang) {
        // putIfAbsent keeps the first Locale when two threads race, so callers get the cached
        // instance.
        if (!getLocales().containsKey(lang)) {
            getLocales().putIfAbsent(lang, new Locale(lang));
        }
        return getLocales().get(lang);
    }

    /**
     * <p>getLocate.</p>
     *
     * @param lang   a {@link java.lang.String} object.
     * @param output a {@link java.lang.String} object.
     * @return a {@link java.util.Locale} object.
     */
    protected final Locale getLocate(String lang, String output) {
        // Keyed as "lang:country", e.g. "en:US", so it cannot collide with a bare-language key.
        String key = lang + ":" + output;
        if (!getLocales().containsKey(key)) {
            getLocales().putIfAbsent(key, new Locale(lang, output));
        }
        return getLocales().get(key);
    }

    /**
     * Pushes the violations as an error report onto the top of the stack and marks the request
     * with "__request_error"; does nothing without a stack.
     */
    protected void reportWebError() {
        if (getValueStack() != null) {
            getValueStack().push(new ObjectWebDataservice<>(new WebErrorReport(getViolation())).getData());
            getHttpServletRequest().setAttribute("__request_error", "__request_error");
        }
    }

    /**
     * <p>pushWebStack.</p>
     *
     * @param lists a {@link java.util.List} object.
     * @param <T>   a T object.
     */
    protected <T> void pushWebStack(List<T> lists) {
        // Wrapped as list data and pushed onto the top of the stack; does nothing without a stack.
        if (getValueStack() != null) {
            getValueStack().push(new ListWebDataservice<>(lists).getData());
        }
    }

    /**
     * <p>pushWebStack.</p>
     *
     * @param object a T object.
     * @param <T>    a T object.
     */
    protected <T> void pushWebStack(T object) {
        if (getValueStack() != null) {
            getValueStack().push(new ObjectWebDataservice<>(object).getData());
        }
    }

    /**
     * @param redirectTo
     * @param direct
     * @return
     */
    @SuppressWarnings("deprecation")
    public final String uriRedirectBuilder(String redirectTo, boolean direct) {

        // For a target without a domain, a firm prefix is chosen, "smartcloud" for a local
        // context. In direct mode the prefix, target and extension are concatenated, adding "/"
        // only when the target lacks one; for example "shop" and "done" give "shop/done" plus the
        // extension. Otherwise PageUtil builds the URI with the context path. The current query
        // string and the redirect parameters are appended, and the URL passes through
        // queryStringSecured.
        if (!PageUtil.domainIncluded(redirectTo)) {
            logger.debug("redirect page is building...");
            String firmPrefix = WebContext.INSTANCE.cache().localContext(getFirmPrefix()) ? "smartcloud" : getFirmPrefix();
            String newUrl = "";
            if (direct) {
                newUrl = (redirectTo.startsWith("/") ? firmPrefix : (firmPrefix + "/")) + redirectTo + XUriManager.INSTANCE.getExtension();
            } else {
                newUrl = PageUtil.uriBuilder(getHttpServletRequest(), getCtxPath(),
                        firmPrefix, redirectTo + XUriManager.INSTANCE.getExtension());
            }

            logger.debug("redirect {} was made", newUrl);

            String queryString = getHttpServletRequest().getQueryString();
            if (StringUtils.hasLength(queryString)) {
                // Joins with "&" when the URL already carries a query, otherwise with "?".
                if (newUrl.contains("?")) {
                    newUrl = newUrl + "&" + queryString;
                } else {
                    newUrl = newUrl + "?" + queryString;
                }
            }

            // parameter
            if (!CollectionUtils.isEmpty(getRedirectParams())) {
                // Pairs are joined as name=value with commas. A null value is taken from
                // requestParams and dropped if still null. Example: {id: null, tab: "info"} with
                // request id=7 gives "id=7,tab=info" in map order.
                String redparms = "";
                String separator = "";
                for (String name : getRedirectParams().keySet()) {
                    Object value = getRedirectParams().get(name);

                    if (value == null && getRequestParams().containsKey(name)) {
                        value = getRequestParams().get(name);
                    }
                    if (value != null) {
                        redparms += (separator + name + "=" + value);
                        separator = ",";
                        logger.debug("Parameters {} ", redparms);
                    }

                }

                if (StringUtils.hasLength(redparms)) {
                    newUrl = PageUtil.uriParam(newUrl, redparms);
                }
            }

            return HttpRequestUtil.queryStringSecured(getHttpServletRequest(), newUrl);

        }

        // An absolute target gets only the redirect parameters: no prefix, no query string and no
        // securing.
        if (!CollectionUtils.isEmpty(getRedirectParams())) {
            String redparms = "";
            String separator = "";
            for (String name : getRedirectParams().keySet()) {
                Object value = getRedirectParams().get(name);

                if (value == null && getRequestParams().containsKey(name)) {
                    value = getRequestParams().get(name);
                }
                if (value != null) {
                    redparms += (separator + name + "=" + value);
                    separator = ",";
                    logger.debug("Parameters {} ", redparms);
                }

            }

            if (StringUtils.hasLength(redparms)) {
                redirectTo = PageUtil.uriParam(redirectTo, redparms);
            }
        }

        return redirectTo;
    }

    /**
     * <p>sendRedirect.</p>
     */
    @SuppressWarnings("deprecation")
    protected void sendRedirect() {
        // Does nothing without a target. When the "ajax" parameter is "callback", the target is
        // pushed as an IdentityDTO for the client instead of an HTTP redirect. Otherwise a
        // RedirectSignal is pushed and the response is redirected through Shiro's saved-request
        // redirect, which prefers a request saved before login. A plain redirect is used instead
        // when the target is absolute or redirectToSavedRequest was turned off. Failures are
        // logged.
        String redirectTo = getRedirectPage();
        logger.debug("redirect page {} on this action.", redirectTo);
        if (!StringUtils.hasLength(redirectTo)) {
            return;
        }

        String aj = getHttpServletRequest().getParameter("ajax");
        boolean callback = StringUtils.hasLength(aj) && aj.equalsIgnoreCase("callback");
        if (PageUtil.domainIncluded(redirectTo)) {
            redirectToSavedRequest = false;
        } else {
            redirectTo = uriRedirectBuilder(redirectTo, callback);
        }

        logger.debug("redirect to {} page.", redirectTo);
        if (callback) {
            pushWebStack(new IdentityDTO(redirectTo));
        } else {
            try {
                pushWebStack(new RedirectSignal());
                if (redirectToSavedRequest) {
                    WebUtils.redirectToSavedRequest(getHttpServletRequest(), getHttpServletResponse(), redirectTo);
                } else {
                    getHttpServletResponse().sendRedirect(redirectTo);
                }
            } catch (Throwable e) {
                logger.error("The {} is not read.", redirectTo, e);
            }
        }
    }

    /**
     * <p>engineContextBuilder.</p>
     *
     * @param writer        a {@link java.io.Writer} object.
     * @param vars          a {@link java.util.Map} object.
     * @param includeCtx    a boolean.
     * @param includeThemes a boolean.
     * @return a {@link org.apache.velocity.context.Context} object.
     */
    private Context engineContextBuilder(Writer writer, Map<String, Object> vars, boolean includeCtx, boolean includeThemes) {
        // Uses a request-aware context from the VelocityManager when a request exists, otherwise
        // one over the value stack alone. Entries are put in this order: non-null vars, then the
        // stacked result of each service in svcnames, then ctx and themes, so a later entry
        // replaces an earlier one of the same name. Lookup failures are logged and skipped.
        logger.debug("engineContextBuilder: {}", includeCtx);

        Context context = getHttpServletRequest() != null ? getVelocityManager().createContext(getValueStack(),
                getHttpServletRequest(), getHttpServletResponse()) : new StrutsVelocityContext(getValueStack());
        logger.debug("Context: {}", context);
        if (!CollectionUtils.isEmpty(vars)) {
            Set<String> names = vars.keySet();
            for (String name : names) {
                Object model = vars.get(name);
                if (model != null) {
                    context.put(name, model);
                }
            }
        }

        if (getValueStack() != null) {
            List<String> dss = allDataServiceNames();
            for (String name : dss) {
                Object model = null;
                try {
                    model = getValueStack().findValue(name);
                    if (model != null) {
                        context.put(name, model);
                    }
                } catch (Throwable e) {
                    logger.warn("Service {} executed fail.", name, e);
                }
            }
        }

        if (includeCtx) {
            Object ctx = null;
            try {
                // defaultServiceExecution returns a stacked ctx without running it again.
                ctx = defaultServiceExecution("ctx");
                if (ctx != null) {
                    context.put("ctx", ctx);
                }
            } catch (Throwable e) {
                logger.warn("Service {} executed fail.", "ctx", e);
            }

        }

        if (includeThemes) {
            Object themes = null;
            try {
                themes = defaultServiceExecution("themes");
                if (themes != null) {
                    context.put("themes", themes);
                }
            } catch (Throwable e) {
                logger.warn("Service {} executed fail.", "themes", e);
            }

        }
        return context;
    }

    /**
     * @param param
     * @param vars
     */
    @SuppressWarnings("deprecation")
    protected final void serviceVariableMapping(Map<String, Object> param, JSONObject vars) {
        // Non-String keys are skipped; each variable is resolved into param under its key.
        if (vars != null && !vars.isEmpty()) {
            for (Object key : vars.keySet()) {
                if (key != null && key instanceof String) {
                    serviceVariableMapping(param, (String) key, vars.get(key));
                }
            }

        }
    }

    /**
     * @param param
     * @param alias
     * @param obj
     */
    @SuppressWarnings("deprecation")
    protected void serviceVariableMapping(Map<String, Object> param, String alias, Object obj) {
        // A "$key" value resolves to the request parameter key when present (even if its value is
        // null), otherwise to key evaluated on the stack context. An evaluation failure is logged
        // and the literal "$key" is kept. Other values go in as they are. Example: "$id" with id=9
        // gives 9.
        if (obj != null && obj instanceof String) {
            String _obj = (String) obj;
            if (_obj.startsWith("$")) {
                String key = _obj.substring(1);
                if (getRequestParams().containsKey(key)) {
                    param.put(alias, getRequestParams().get(key));
                    return;
                }
                if (getValueStack() != null) {
                    try {
                        param.put(alias, ExpressionUtil.eval(key, getValueStack().getContext()));
                        return;
                    } catch (Throwable e) {
                        logger.warn("The variable %s was not suported.", key, e);
                    }

                }
            }
        }

        param.put(alias, obj);
    }

    /**
     * <p>strutsParamBuilder.</p>
     *
     * @return a {@link java.lang.Object} object.
     */
    @SuppressWarnings("deprecation")
    protected final Object strutsParamBuilder(Object object) {
        // A single value is unwrapped: ["a"] becomes "a", while ["a", "b"] stays an array. Other
        // objects pass through unchanged.
        if (object instanceof Parameter) {
            Parameter param = (Parameter) object;
            if (param.isMultiple()) {
                return param.getMultipleValues().length == 1 ? param.getMultipleValues()[0] : param.getMultipleValues();
            }

            return param.getValue();
        } else if (object instanceof String[]) {
            String[] value = (String[]) object;
            return (value.length == 1) ? value[0] : value;
        }

        return object;
    }

    /**
     * <p>webAnalytics.</p>
     *
     * @param request a {@link javax.servlet.http.HttpServletRequest} object.
     * @param pageURL a {@link java.lang.String} object.
     */
    private void webAnalytics(HttpServletRequest request, String pageURL) {
        // Throttled per session: a request is analysed only when no earlier timestamp exists or
        // 1500 ms have passed. The timestamp is refreshed at the end of every call, even a skipped
        // one. Example: requests at 0, 1000 and 2000 ms analyse only the first, since 1000 + 1500
        // > 2000.
        if (ConfigureLoader.INSTANCE.isRequestAnalytics() && getPageData() != null) {
            Object timed4Guide = request.getSession().getAttribute("__reqTimeAccepted4Analytics");
            boolean matched = false;
            if (timed4Guide == null || ((Long) timed4Guide + 1500) <= System.currentTimeMillis()) {
                RequestAnalysisMessage message = HttpRequestUtil.analyticsBuilder(request, getLocation());

                // TRACKER REQUEST
                if (isTracker()) {
                    // Tracker mode needs a "client" parameter; without it nothing is submitted.
                    String organId = XParamUtils.getString("client", getRequestParams());
                    if (StringUtils.hasLength(organId)) {
                        matched = true;
                        List<String> exceptions = new ArrayList<>();
                        exceptions.add("url");
                        exceptions.add("client");
                        exceptions.add("tracker");

                        // A "url" parameter overrides the page URL. Otherwise the page URL, which
                        // already begins with the site or firm prefix (getPageUrl), is made absolute.
                        String url = XParamUtils.getString("url", getRequestParams());
                        if (StringUtils.hasLength(url)) {
                            message.setUri(url);
                        } else {
                            message.setUri(PageUtil.fullUrl(pageURL, ""));
                        }

                        String tracker = "tracker";

                        Cookie[] cookies = request.getCookies();
                        Optional<String> cookie = cookies == null ? Optional.empty() : Arrays.stream(cookies)
                                .filter(c -> tracker.equals(c.getName()))
                                .map(Cookie::getValue)
                                .findAny();
                        if (cookie.isPresent()) {
                            message.setCookieID(cookie.get());
                        }

                        // The visitor ID comes from the "tracker" parameter, then the "tracker"
                        // cookie, then the session ID.
                        String visitor = XParamUtils.getString(tracker, getRequestParams());
                        if (StringUtils.hasLength(visitor)) {
                            message.setVisitorID(visitor);
                        } else {
                            if (StringUtils.hasLength(message.getCookieID())) {
                                message.setVisitorID(message.getCookieID());
                            } else {
                                message.setVisitorID(message.getSessionID());
                            }
                        }

                        message.setReferer(XParamUtils.getString("referer", getRequestParams(), message.getReferer()));
                        exceptions.add("referer");
                        message.setLocationTime(XParamUtils.getLong("locationTime", getRequestParams(), message.getRequestTime()));
                        exceptions.add("locationTime");
                        message.setApplication(XParamUtils.getString("application", getRequestParams(), ""));
                        message.setOrganId(organId);
                        message.setFirmContext("TRACKER");
                        message.setLanguage(XParamUtils.getString("language", getRequestParams(), ""));
                        exceptions.add("language");
                        message.setUserLogin("");
                        message.setUserType(0);

                        String email = "";
                        String phone = "";
                        JSONObject metadata = new JSONObject();
                        // Parameters starting with "_" go into the user metadata without the
                        // underscore. Others that are not in the exception list and not already in
                        // adhocs become adhoc values. Example: "_email" adds the metadata key
                        // "email".
                        for (String name : getRequestParams().keySet()) {
                            Object param = getRequestParams().get(name);
                            if (param == null) {
                                continue;
                            }

                            if (name.startsWith("_")) {
                                metadata.put(name.substring(1), param);
                                if (("_email").equals(name)) {
                                    email = XParamUtils.getString(param);
                                } else if ("_phone".equals(name)) {
                                    phone = XParamUtils.getString(param);
                                }
                            } else if (!(exceptions.contains(name) || adhocs.containsKey(name))) {
                                adhocs.put(name, param);
                            }
                        }

                        // An email wins over a phone as the login, with user type 1 for email and
                        // 2 for phone; with neither, the login stays empty and the type stays 0.
                        if (!metadata.isEmpty()) {
                            message.setUserMetadata(metadata.toString());
                            if (StringUtils.hasLength(email)) {
                                message.setUserLogin(email);
                                message.setUserType(1);
                            } else if (StringUtils.hasLength(phone)) {
                                message.setUserLogin(phone);
                                message.setUserType(2);
                            }
                        }
                    }

                } else {

                    // Outside tracker mode a message is submitted whenever the throttle passes,
                    // carrying this action's application, firm, organisation and language, with
                    // the session ID as visitor.
                    matched = true;
                    message.setApplication(getApplication(pageURL));

                    message.setFirmContext(getFirmPrefix());
                    message.setOrganId(getOrganId());
                    message.setLanguage(getMultilangual());
                    // resetProcessData is called on the web scope, so this branch expects one to
                    // exist.
                    message.setProcessData(getWebScope().resetProcessData());
                    message.setVisitorID(message.getSessionID());

                    // the page URL already begins with the site or firm prefix (getPageUrl)
                    message.setUri(PageUtil.fullUrl(pageURL, ""));

                    message.setLocationTime(XParamUtils.getLong("locationTime", getRequestParams(), message.getRequestTime()));
                }

                if (matched) {
                    // The session keeps the last analysed URI, so each message can record the
                    // previous one.
                    message.setPrevUri(XParamUtils.getString(request.getSession().getAttribute("__reqPrevious4Analytics"), ""));
                    request.getSession().setAttribute("__reqPrevious4Analytics", message.getUri());
                    message.getAdhocs().putAll(adhocs);

                    try {
                        // Submission failures are logged and do not affect the request.
                        WebContext.INSTANCE.cache().getBean(LogAnalyticBO.class).submit(message);
                    } catch (Throwable e) {
                        logger.warn("Analytics message queue fail.", e);
                    }
                }
            }

        }

        request.getSession().setAttribute("__reqTimeAccepted4Analytics", System.currentTimeMillis());
    }

    /**
     * @param field
     * @param message
     * @throws WebOSBOException
     */
    public final void fieldError(String field, String message) {
        // Records a violation, then throws WebOSBOException. Inside execute() that handler sees
        // the violation and reports it instead of rethrowing.
        getViolation().add(new ViolationDTO(field, field, 1, message));
        throw new WebOSBOException("Bad request!");
    }

    /**
     * @param field
     * @param message
     * @throws UnauthenticatedException
     */
    public final void accessDenied(String field, String message) {
        // UnauthenticatedException is not an UnauthorizedException, so inside execute() it reaches
        // the RuntimeException handler, which reports the violation just added instead of
        // rethrowing.
        getViolation().add(new ViolationDTO(field, field, 1, message));
        throw new UnauthenticatedException("Access denied!");
    }

    @SuppressWarnings("deprecation")
    private void themeBuilder(Browser browser, String siteID, Map<String, Object> themes) {
        List<String> keys = new LinkedList<>();
        for (String theme : themes.keySet()) {
            keys.add(theme);
        }

        Collections.sort(keys);
        for (String key : keys) {

            String type = (String) themes.get(key);

            String uri = key;
            if (key.indexOf("#") >= 0) {
                uri = key.substring(key.indexOf("#") + 1);
            }

            if ("theme".equals(type) || HeaderTag.deviceMatched(browser, type)) {
                CSSItemDTO css = CSSManager.INSTANCE.getByName(uri, siteID);
                if (css != null) {
                    getCssInstance().add(css);
                } else {
                    LessItemDTO less = LessManager.INSTANCE.cache().getByName(uri, siteID);
                    if (less != null) {
                        getCssInstance().add(new CSSItemDTO(less.getUuid(), less.getName(), less.getModule(), "screen",
                                siteID, less.getCssfile()));
                    } else {
                        getCssInstance().add(new CSSItemDTO(null, null, null, "screen", siteID, uri));
                    }
                }
            } else if ("less".equals(type)) {
                LessItemDTO less = LessManager.INSTANCE.cache().getByName(uri, siteID);
                if (less != null) {
                    getCssInstance().add(new CSSItemDTO(less.getUuid(), less.getName(), less.getModule(), "screen",
                            siteID, less.getCssfile()));
                } else {
                    getCssInstance().add(new CSSItemDTO(null, null, null, "screen", siteID, uri));
                }
            }

        }

    }

    @SuppressWarnings("deprecation")
    private void scriptBuilder(Browser browser, String siteID, Map<String, Object> scripts) {
        List<String> keys = new LinkedList<>();
        for (String script : scripts.keySet()) {
            keys.add(script);
        }

        Collections.sort(keys);

        for (String key : keys) {
            String type = (String) scripts.get(key);
            int index = key.indexOf("::");

            if (index > 0) {
                if (HeaderTag.environmentTag(type)) {
                    if (HeaderTag.deviceMatched(browser, type)) {
                        jsInstance.add(new ScriptDTO(key.substring(index + 2) + XUriManager.INSTANCE.getExtension()));
                    }
                } else {
                    jsInstance.add(new ScriptDTO(key.substring(index + 2) + XUriManager.INSTANCE.getExtension(), type));
                }

                continue;
            }

            String uri = key;
            if (key.indexOf("#") >= 0) {
                uri = key.substring(key.indexOf("#") + 1);
            }

            if (!StringUtils.hasLength(type)) {
                jsInstance.add(new ScriptDTO(uri));
            } else {
                if (HeaderTag.environmentTag(type)) {
                    if (HeaderTag.deviceMatched(browser, type)) {
                        jsInstance.add(new ScriptDTO(uri));
                    }
                } else {
                    jsInstance.add(new ScriptDTO(uri, type));
                }
            }
        }
    }

}
