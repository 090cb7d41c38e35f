/*
 * Wraps a request so that the portal prefix in its path, found around the smartcloud segment, is
 * stripped from the URI and servlet path. It records what it finds in the WebRequestScope and in
 * request attributes. The constructor runs the match once so the scope is filled before the filter
 * reads it, and each later getRequestURI or getServletPath call runs it again and rewrites the
 * scope.
 */
package com.inet.xportal.web;

import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.util.ActionUtils;
import com.inet.xportal.web.util.HttpRequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.shiro.util.StringUtils;

/**
 * 
 * The wrapping request for /xportalPath/smartcloud platform.
 */
public final class XSmartPrefixRequestWraper extends HttpServletRequestWrapper {
    private final WebRequestScope webScope;
            
    public XSmartPrefixRequestWraper(HttpServletRequest request, WebRequestScope webScope) {
        super(request);
        
        this.webScope = webScope;
        
        // Matches the servlet path with no context path only to fill the scope; the result is
        // discarded.
        platformUrlMatched(request.getServletPath(), "");
    }

    @Override
    public String getRequestURI() {
        return platformUrlMatched(super.getRequestURI(), super.getContextPath());
    }

    @Override
    public String getServletPath() {
        return platformUrlMatched(super.getServletPath(), "");
    }
    
    /**
     * Slot 0 of the match result is the path returned to callers, slot 1 is the firm prefix and
     * the optional slot 2 is the URL prefix. Websocket paths return at once without touching the
     * scope.
     */
    private String platformUrlMatched(String originUri, String contextPath){
        String[] uris;
        
        if(originUri.endsWith("/smartcloud/websocket"))
            return originUri;        
        
        webScope.setReqUrl(originUri);
        uris = ActionUtils.platformUrlMatched(originUri, contextPath, "smartcloud");
        webScope.setHttpRequest(this);
        webScope.setRequestDomain(HttpRequestUtil.getURLDomain(this));
        
        if(StringUtils.hasLength(uris[1])){
            // A prefix served by the local context is replaced by the web context name, so the
            // scope and the organisation lookup both use that name.
            if(WebContext.INSTANCE.cache().localContext(uris[1])){
                uris[1] = WebContext.INSTANCE.cache().getWebContext();
            }
            
            webScope.setFirmPrefix(uris[1]);
            if(uris.length > 2 && StringUtils.hasLength(uris[2])){
                webScope.setUrlPrefix(uris[2]);
            }else{
                webScope.setUrlPrefix(uris[1]);
            }
            
            String orgId = OrganizationManager.INSTANCE.getOrganId(uris[1]);
            if(StringUtils.hasLength(orgId)){
                webScope.setOrganId(orgId);

                super.setAttribute("__request_orgid", orgId);
            }

            super.setAttribute("__request_prefix", uris[1]);
        }else{
            super.setAttribute("__request_prefix", WebContext.INSTANCE.cache().getWebContext());

            super.setAttribute("__request_orgid", OrganizationManager.INSTANCE.getOrganId());            
        }
        
        return uris[0];
    }
}
