package com.inet.xportal.web.dataservice;

import com.inet.xportal.protocol.util.RequestSecuredUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.RedirectPageManager;
import com.inet.xportal.web.cache.TicketManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.QueryStringParser;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the SSO support class.
 * 
 */
public abstract class SSORequestAbstraction extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(SSORequestAbstraction.class);

    /**
     * The URL parameter carrying the ticket validation service.
     */
    public static final String SERVICE_PARAM = "_service";

    /**
     * This method is to get redirect page real index.
     * 
     * @param page
     *            the page target.
     * @return the index of real page path.
     */
    protected final int getPageIndex(String page) {
        int firstIndex = page.indexOf("://");
        if (firstIndex < 0) {
            return -1;
        }
        firstIndex = page.indexOf("/", firstIndex + 4);
        if (firstIndex < 0) {
            return -1;
        }
        firstIndex = page.indexOf("/", firstIndex + 2);
        if (firstIndex < 0) {
            return -1;
        }
        firstIndex = page.indexOf("/", firstIndex + 2);
        if (firstIndex < 0) {
            return -1;
        }
        return firstIndex;
    }

    /**
     * Get default Domain prefix.
     * 
     * @param action
     *            the base action.
     * @return get default prefix.
     */
    protected final String getPrefix(AbstractBaseAction action) {
        // A firm prefix served by the local context always maps to the shared "smartcloud" prefix.
        return WebContext.INSTANCE.cache().localContext(action.getFirmPrefix()) ? "smartcloud" : action.getFirmPrefix();
    }

    /**
     * To get application path.
     * 
     * @param prefix
     *            the application prefix.
     * @param action
     *            action parameters.
     * @param params
     *            service parameters.
     * @return the uri path.
     */
    protected final String pathBuilder(String prefix, String page, final String kb, AbstractBaseAction action,
            Map<String, Object> params) {
        // The application is looked up for the current principal, so the same prefix can resolve
        // differently per user.
        ApplicationDTO dto = getApplication(SecurityUtil.getPrincipal(), prefix, action);
        return pathService(dto, page, kb, action, params);
    }

    private String pathService(ApplicationDTO dto, final String page, final String kb, AbstractBaseAction action,
            Map<String, Object> params) {
        String path = contextPath(dto, page, kb, action, params);
        // "#" from the page manager means no page path was found, so the caller's kb value is
        // returned instead.
        if ("#".equals(path)) {
            path = kb;
        }
        logger.debug("path {} is found.", path);
        return path;
    }

    private JSONObject paramBuilder(Map<String, Object> params) {
        // Entries with null values are dropped. A null or empty map yields an empty JSON object,
        // never null.
        JSONObject paramObject = new JSONObject();
        if (!CollectionUtils.isEmpty(params)) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    paramObject.put(key, value);
                }
            }
        }
        return paramObject;
    }

    private String contextPath(ApplicationDTO dto, final String page, final String kb, AbstractBaseAction action,
            Map<String, Object> params) {
        // The application's own base URI is used only when it has both a web context and a domain.
        // Otherwise the path is built from the firm prefix alone.
        if (dto != null && StringUtils.hasLength(dto.getWebContext()) && StringUtils.hasLength(dto.getDomain())) {
            return PageManager.INSTANCE.pagePath(dto.uriBuilder(), action.getFirmPrefix(), page, kb, paramBuilder(params));
        } else {
            return PageManager.INSTANCE.pagePath(action.getFirmPrefix(), page, kb, paramBuilder(params));
        }
    }

    private String securedTicketBuilder(String nUri, String agent, String ip, String userName, AbstractBaseAction action) {
        // The service URI is built before the ticket because the ticket is derived from it. The
        // same string is sent as _service.
        String service = PageUtil.uriBuilder(ConfigureLoader.INSTANCE.serviceContext().broadcast(), WebContext.INSTANCE.cache().getWebContext(),
                "smartcloud", "ticket/validation") + XUriManager.INSTANCE.getExtension();
        // Result is "<nUri>&_service=...&_original=...&_md5hex=<ticket>", or starts at "_service="
        // when nUri is empty.
        if (StringUtils.hasLength(nUri)) {
            nUri += "&" + SERVICE_PARAM + "=" + service;
        } else {
            nUri = SERVICE_PARAM + "=" + service;
        }
        String original = HttpRequestUtil.getURLDomain(action.getHttpServletRequest());
        // Falls back to the request agent when no domain can be read from the request.
        if (!StringUtils.hasLength(original)) {
            original = agent;
        }
        nUri += "&_original=" + original;
        String ticket = RequestSecuredUtil.requestEncryptBuilder(agent, ip, service, original);
        nUri += "&_md5hex=" + ticket;
        // The ticket is stored against the user name, so validating the ticket later can recover
        // who it was issued to.
        TicketManager.INSTANCE.ticket().setItem(ticket, userName);
        return nUri;
    }

    protected final WebDataService localredirect(String page, final boolean redirect, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        // A full URL with at least three path segments, or a path already under the web context,
        // is kept as is. Anything else is prefixed with the web context.
        if (getPageIndex(page) >= 0
                || page.startsWith(WebContext.INSTANCE.cache().getWebContext() + "/")
                || page.startsWith("/" + WebContext.INSTANCE.cache().getWebContext() + "/")) {
        } else {
            page = PageUtil.uriBuilder(WebContext.INSTANCE.cache().getWebContext(), page);
        }
        if (redirect) {
            action.setRedirectPage(HttpRequestUtil.queryStringSecured(null, page));
            // Local redirects resume the saved request, unlike redirectBuilder, which turns it
            // off.
            action.setRedirectToSavedRequest(true);
        }
        return new ObjectWebDataservice<String>(page);
    }

    /**
     * To get referred application path.
     * 
     * @param page
     *            the path reference item.
     * @param prefix
     *            the application prefix.
     * @param action
     *            action parameters.
     * @param params
     *            service parameters.
     * @return the uri path.
     */
    protected final String pathBuilder(String page, String prefix, AbstractBaseAction action, Map<String, Object> params) {
        // Only relative paths are rewritten, and only when the resolved application's pattern
        // equals the prefix. Prefix must not be null once an application is found.
        if (page.indexOf("://") < 0) {// Relative path.
            ApplicationDTO dto = getApplication(SecurityUtil.getPrincipal(), prefix, action);
            if (dto != null) {
                if (prefix.equals(dto.getPattern())) {
                    return pagePath(page, dto, action);
                }
            }
        }
        return page;
    }

    /**
     * To get organization id.
     * 
     * @param action
     *            action parameters.
     * @param params
     *            service parameters.
     * @return the organization id.
     */
    protected final String organization(AbstractBaseAction action, Map<String, Object> params) {
        return action.getOrganId();
    }

    /**
     * To get request page path.
     * 
     * @param page
     *            the page target.
     * @param dto
     *            the application object.
     * @param action
     *            action parameters.
     * @return the real page path.
     */
    protected final String pagePath(String page, ApplicationDTO dto, AbstractBaseAction action) {
        // With a domain, the firm prefix is inserted unless the page already carries it. Without a
        // domain, only the firm prefix is applied.
        if (dto != null && StringUtils.hasLength(dto.getDomain())) { // Redirect to other domain.
            if (PageUtil.prefixExist(page, action.getFirmPrefix())) {
                page = PageUtil.uriBuilder(dto.uriBuilder(), page);
            } else {
                page = PageUtil.uriBuilder(dto.uriBuilder(), action.getFirmPrefix(), page);
            }
        } else {
            return pagePath(page, action);
        }
        return page;
    }

    /**
     * To get target page path.
     * 
     * @param page
     *            the page target.
     * @param action
     *            action parameters.
     * @return the page path with the firm prefix.
     */
    protected final String pagePath(String page, AbstractBaseAction action) {
        if (PageUtil.prefixExist(page, action.getFirmPrefix())) {
            return page;
        } else {
            return PageUtil.uriBuilder(action.getFirmPrefix(), page);
        }
    }

    /**
     * Find next page to redirect.
     * 
     * @param app
     *            the prefix of target application.
     * @param nUri
     *            the redirect page key.
     * @param firmRef
     *            the firmRef item of application.
     * @param redirect
     *            the request redirect from version.
     * @param action
     *            the base action.
     * @param params
     *            the service parameters.
     * @return the target redirect page path.
     * @throws WebOSBOException
     */
    protected final WebDataService ssoredirect(String app, String nUri, final boolean firmRef, final boolean redirect,
            AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String urlResolved = nUri, parameters = "";
        // A plain alphanumeric key also passes this check. It stays unchanged when decoding gives
        // null or an empty second element.
        if (Base64.isBase64(nUri.getBytes())) { // The request is SSO request.
            Object[] decoded = PageUtil.page64Decode(nUri);
            if (decoded != null && StringUtils.hasLength((String) decoded[1])) {
                ApplicationDTO dto = getApplication(SecurityUtil.getPrincipal(), app, action);
                String[] referRes = RedirectPageManager.INSTANCE.toPath((String) decoded[1]);
                if (referRes != null && StringUtils.hasLength(referRes[0])) {
                    // With firmRef, the second mapped path is preferred when present. Otherwise
                    // the first is used.
                    if (firmRef && referRes.length > 1 && StringUtils.hasLength(referRes[1])) {
                        urlResolved = pagePath(referRes[1], dto, action);
                    } else {
                        urlResolved = pagePath(referRes[0], dto, action);
                    }
                } else {
                    // Unknown keys are used directly as the target path.
                    urlResolved = (String) decoded[1];
                }
                // The optional third decoded element is a parameter map and becomes the query
                // string.
                if (decoded.length > 2 && decoded[2] != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> param = (Map<String, String>) decoded[2];
                    parameters = PageUtil.queryStringBuilder(param);
                }
            }
        }
        return redirectBuilder(urlResolved, parameters, redirect, action, params);
    }

    /**
     * Find next page to redirect.
     * 
     * @param app
     *            the prefix of target application.
     * @param page
     *            the redirect page key.
     * @param uri
     *            the reference path of redirect key.
     * @param redirect
     *            the request redirect from version.
     * @param action
     *            the base action.
     * @param params
     *            the service parameters.
     * @return the target redirect page path.
     * @throws WebOSBOException
     */
    protected final WebDataService ssoredirect(String app, final String page, final String uri, final boolean redirect,
            AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Arguments go to the prefix/page/kb overload of pathBuilder, not the page/prefix one.
        String nUri = pathBuilder(app, page, uri, action, params);
        logger.debug("Page redirect to {}", nUri);
        return ssoredirect(nUri, redirect, action, params);
    }

    /**
     * Find next page to redirect.
     * 
     * @param nUri
     *            the redirect page key.
     * @param redirect
     *            the request redirect from version.
     * @param action
     *            the base action.
     * @param params
     *            the service parameters.
     * @return the target redirect page path.
     * @throws WebOSBOException
     */
    protected final WebDataService ssoredirect(String nUri, final boolean redirect, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // A URI without a domain stays inside this server.
        if (!PageUtil.domainIncluded(nUri)) { // The URI is for cycle redirection.
            return localredirect(nUri, redirect, action, params);
        } else { // For multiple application.
            return redirectBuilder(nUri, redirect, action, params);
        }
    }

    /**
     * Find next page to redirect.
     * 
     * @param nUri
     *            the redirect path.
     * @param redirect
     *            the request redirect from version.
     * @param app
     *            the target application prefix.
     * @param action
     *            the base action.
     * @param params
     *            service parameters.
     * @return the redirection path.
     * @throws WebOSBOException
     */
    protected final WebDataService ssoredirect(String nUri, final boolean redirect, String app, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        // Only a named application outside the multi-app list can be sent off-server. An empty or
        // multi-app prefix always redirects locally.
        if (StringUtils.hasLength(app) && !WebContext.INSTANCE.cache().getMultiapp().contains(app)) {
            if (!PageUtil.domainIncluded(nUri)) { // The URI is for cycle redirection.
                ApplicationDTO dto = getApplication(SecurityUtil.getPrincipal(), app, action);
                // Only an application with its own context and domain is sent to its domain; any
                // other is redirected locally.
                if (dto == null || !StringUtils.hasLength(dto.getWebContext()) || !StringUtils.hasLength(dto.getDomain())) {
                    return localredirect(nUri, redirect, action, params);
                } else {
                    nUri = pagePath(nUri, dto, action);
                }
            } // For multiple application.
            return redirectBuilder(nUri, redirect, action, params);
        } else {
            return localredirect(nUri, redirect, action, params);
        }
    }

    protected final WebDataService redirectBuilder(String nUri, boolean redirect, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        String query = "";
        // Uses index > 0, so a leading "?" is not treated as a query separator. For "p/a?x=1" the
        // path is "p/a" and the query "x=1".
        int index = nUri.indexOf("?");
        if (index > 0) {
            query = nUri.substring(index + 1);
            nUri = nUri.substring(0, index);
            logger.debug("Path {} with query string {}", nUri, query);
            // A secured query string is replaced wholesale by the decrypted value of its "secrd"
            // parameter.
            if (HttpRequestUtil.secureQueryString(query)) {
                Map<String, Object> map = QueryStringParser.queryToMap(query);
                if (!CollectionUtils.isEmpty(map)) {
                    TrippleDesManager secure = TrippleDesManager.INSTANCE;
                    query = secure.secure().decrypt(action.getHttpServletRequest(),
                        XParamUtils.getString("secrd", map));
                }
            }
        }
        return redirectBuilder(nUri, query, redirect, action, params);
    }

    /**
     * Subclasses may override this to return the path and query as a pair instead of one URL
     * string.
     */
    protected boolean pairValue() {
        return false;
    }
    
    /**
     * Subclasses may override this to return or set the target unencrypted.
     */
    protected boolean encrypt() {
        return true;
    }

    protected String encrypt(String kb) {
        TrippleDesManager secure = TrippleDesManager.INSTANCE;
        // Encrypts with no request, unlike the decryption in redirectBuilder.
        return secure.secure().encrypt(null, kb);
    }

    protected final WebDataService redirectBuilder(String nUri, String query, boolean redirect, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        try {
            // Returned as is whenever redirect is true, since the real target is then set on the
            // action.
            String url = "SUCCESS";
            if (SecurityUtil.isAuthenticated()) {
                // For authenticated users the query always gains the ticket parameters, so the "?"
                // below is always needed.
                query = securedTicketBuilder(query, HttpRequestUtil.getRequestAgent(action.getHttpServletRequest()),
                        NetworkUtil.getAddress(action.getHttpServletRequest()), SecurityUtil.getPrincipal(), action);
                logger.debug("Redirect to {}", nUri);
                if (redirect) {
                    action.setRedirectPage(encrypt() ? HttpRequestUtil.queryStringSecured(null, nUri + "?" + query) : nUri + "?" + query);
                    action.setRedirectToSavedRequest(false);
                } else {
                    if (pairValue()) {
                        return new ObjectWebDataservice<String[]>(redirectBuilder(nUri, query));
                    }
                    url = encrypt() ? HttpRequestUtil.queryStringSecured(null, nUri + "?" + query) : nUri + "?" + query;
                }
            } else if (redirect) {
                // Unauthenticated targets get "?" only when a query exists. An empty query gives
                // the bare path.
                if (StringUtils.hasLength(query)) {
                    query = "?" + query;
                }
                action.setRedirectPage(encrypt() ? HttpRequestUtil.queryStringSecured(null, nUri + query) : nUri + query);
                action.setRedirectToSavedRequest(false);
            } else {
                if (pairValue()) {
                    return new ObjectWebDataservice<String[]>(redirectBuilder(nUri, query));
                }
                if (StringUtils.hasLength(query)) {
                    query = "?" + query;
                }
                url = encrypt() ? HttpRequestUtil.queryStringSecured(null, nUri + query) : nUri + query;
            }
            return new ObjectWebDataservice<String>(url);
        } catch (Throwable e) {
            logger.error("Request {} is fail.", nUri);
            action.getViolation().add(
                    new ViolationDTO("PAGE_URL", "PAGE_URL", 1, "PAGE_REQUEST_FAIL"));
            throw new WebOSBOException("Bad Request!");
        }
    }

    private String[] redirectBuilder(String nUri, String query) {
        // An empty query gives "" as the second element, never null.
        if (StringUtils.hasLength(query)) {
            return new String[] { nUri, encrypt() ? encrypt(query) : query };
        }
        return new String[] { nUri, "" };
    }

}
