/*
 * Request-scoped CDI bean for one web request. It carries routing strings (URL prefixes, organ id,
 * principal, site id), a params map and a context map that WebContext.requestContext uses as a
 * per-request object cache. The process-data counter is kept in the HTTP session under
 * "__processData", so it accumulates across requests. copeScope and writeScope snapshot and
 * restore the routing fields and serializable params through WebScopeData. AutoCloseable services
 * added to closesvcs are closed when the container destroys the bean.
 */
package com.inet.xportal.web.context;

import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;
import javax.enterprise.context.RequestScoped;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.util.StringUtils;

/**
 * The container data of web request, using by scoped objects
 */
@RequestScoped
public class WebRequestScope {

    /**
     * Set by the caller; while null, the process-data methods do nothing.
     */
    private HttpServletRequest httpRequest;
    private PageDTO pageContext;
    /**
     * Url path to application
     */
    private String uriPath;
    /**
     * Url path to organization content
     */
    private String sitePrefix;
    /**
     * Url path of firm
     */
    private String firmPrefix;
    /**
     * with HTTP protocol
     */
    private String urlPrefix;
    /**
     * current request url
     */
    private String reqUrl;
    private String organId;
    private String principal;
    /**
     * With HTTP protocol
     */
    private String requestDomain;
    private String siteID;
    /**
     * Extra url path of the request
     */
    private String xurlPath;

    /**
     * Concurrent map; only values that are Serializable survive copeScope.
     */
    private final ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

    /**
     * This holder closes AutoCloseable data after destroy the instance
     */
    private final List<AutoCloseable> closesvcs = new ArrayList<>();

    /**
     * Keyed object store filled by WebContext.requestContext, one entry per name for the life of
     * the request.
     */
    private final ConcurrentHashMap<String, Object> context = new ConcurrentHashMap<>();

    public HttpServletRequest getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    public PageDTO getPageContext() {
        return pageContext;
    }

    public void setPageContext(PageDTO pageContext) {
        this.pageContext = pageContext;
    }

    public String getUriPath() {
        return uriPath;
    }

    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    public String getRequestDomain() {
        return requestDomain;
    }

    public void setRequestDomain(String requestDomain) {
        this.requestDomain = requestDomain;
    }

    public String getSitePrefix() {
        return sitePrefix;
    }

    public void setSitePrefix(String sitePrefix) {
        this.sitePrefix = sitePrefix;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public String getFirmPrefix() {
        return firmPrefix;
    }

    public void setFirmPrefix(String firmPrefix) {
        this.firmPrefix = firmPrefix;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getXurlPath() {
        return xurlPath;
    }

    public void setXurlPath(String xurlPath) {
        this.xurlPath = xurlPath;
    }

    public ConcurrentHashMap<String, Object> getParams() {
        return params;
    }

    public ConcurrentHashMap<String, Object> getContext() {
        return context;
    }

    /**
     * @return previous process data of the session, reset to zero
     */
    public long resetProcessData() {
        // getSession() creates a session if none exists. A missing attribute reads as 0 through
        // the default passed; e.g. a stored 5 returns 5 and leaves 0.
        long data = 0;
        if (httpRequest != null) {
            HttpSession ss = httpRequest.getSession();
            data = XParamUtils.getLong(ss.getAttribute("__processData"), 0L);
            ss.setAttribute("__processData", 0L);
        }
        return data;
    }

    public void setProcessData(long data) {
        // Zero is skipped, so no session is created for it; otherwise the value is added to the
        // stored total, e.g. 5 plus 3 stores 8.
        if (httpRequest != null && data != 0) {
            HttpSession ss = httpRequest.getSession();
            ss.setAttribute(
                    "__processData",
                    data + XParamUtils.getLong(ss.getAttribute("__processData"), 0L)
            );
        }
    }

    /**
     * The list is returned as-is so callers can register resources for closing at destroy.
     */
    public List<AutoCloseable> getClosesvcs() {
        return closesvcs;
    }

    /**
     * @return Serializable data of current scope data
     */
    public WebScopeData copeScope() {
        // organId, principal and the HTTP request are not carried over; writeScope derives organId
        // again from firmPrefix.
        return new WebScopeData(siteID, sitePrefix, firmPrefix, uriPath, params);
    }

    /**
     * @param data of saved scope
     */
    public void writeScope(WebScopeData data) {
        // Only non-empty fields overwrite current values; params are merged, with incoming keys
        // replacing existing ones.
        if (StringUtils.hasLength(data.getUriPath())) {
            setUriPath(data.getUriPath());
        }
        if (StringUtils.hasLength(data.getSitePrefix())) {
            setSitePrefix(data.getSitePrefix());
        }
        if (StringUtils.hasLength(data.getFirmPrefix())) {
            setFirmPrefix(data.getFirmPrefix());
            // The organ id is looked up from the restored firm prefix so the two stay consistent.
            setOrganId(OrganizationManager.INSTANCE.getOrganId(data.getFirmPrefix()));
        }
        if (StringUtils.hasLength(data.getSiteID())) {
            setSiteID(data.getSiteID());
        }
        if (data.getParams() != null) {
            params.putAll(data.getParams());
        }
    }

    /**
     * Close all registered AutoCloseable services of current instance
     */
    @PreDestroy
    public void destroy() {
        // Each close is attempted on its own; failures are swallowed so one failing service does
        // not stop the rest.
        closesvcs.forEach((svc) -> {
            try {
                svc.close();
            } catch (Throwable ex) {
            }
        });
    }
}
