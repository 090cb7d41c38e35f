/*
 * Routes every incoming request through a series of checks and hand-offs before it reaches the
 * Struts action layer. Static resources are served first, with no further checks. Any other
 * request is wrapped in XSmartPrefixRequestWraper, which fills the shared WebRequestScope with the
 * prefix, organisation and URL data that later steps read. After the service check, the firewall
 * and the parent filter, the request is tried in turn against the socket, home, JSON-RPC, REST,
 * OAuth2 and excluded paths, and a match ends the method. A request matched to a portal page is
 * checked for POST, membership and CSRF, may be swapped for a design preview, widget or forwarded
 * page, and then runs through the Struts mapping; the finally block undoes any preview swap and
 * cleans up the request.
 */
package com.inet.xportal.web;

import com.inet.xportal.web.cache.ForwardServiceManager;
import com.inet.xportal.web.cache.JsonRpcManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.PagePatternManager;
import com.inet.xportal.web.cache.TilesManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.data.TileDefinitionDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultPageDeployHandler;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.filter.PortletFilter;
import com.inet.xportal.web.interfaces.PageForwardMarker;
import com.inet.xportal.web.restapi.CloudRestBootstrap;
import com.inet.xportal.web.security.oauth2.OAuth2Manager;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.waf.WAFFactory;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.apache.struts2.dispatcher.ExecuteOperations;
import org.apache.struts2.dispatcher.mapper.ActionMapping;

/**
 * Registered as the filter named struts2 for every URL, with init parameters for the encoding and
 * two boolean switches.
 */
@WebFilter(
    filterName = "struts2",
    urlPatterns = {
    "/*"
},
    initParams = {
    @WebInitParam(name = "XPORTAL_ENCODING", value = "UTF-8"),
    @WebInitParam(name = "XPORTAL_ANALYTICS", value = "true"),
    @WebInitParam(name = "XPORTAL_TARGET_FILTER", value = "true")
}
)
public class XDispatchFilterBase extends PortletFilter{
    
    // Bean taken once from the web context cache when the filter is built.
    // XSmartPrefixRequestWraper writes the firm prefix, organisation id and URL data into it, and
    // this filter reads them back and also sets the URI path, principal and page context on it.
    private final WebRequestScope webScope = WebContext.INSTANCE.cache().getBean(WebRequestScope.class);
    
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The start time is kept as a request attribute. The local copy is reset at each debug
        // checkpoint, so each debug line shows only the time since the previous one.
        long startTime = System.currentTimeMillis();
        request.setAttribute("__process_time", startTime);
        // The site prefix is copied from this filter into the shared cache only while the cache
        // has none, so the first request sets it and later requests leave it alone.
        if(!StringUtils.hasLength(WebContext.INSTANCE.cache().getSitePrefix())){
            WebContext.INSTANCE.cache().setSitePrefix(sitePrefix);
        }
        
        // CORS headers that allow any origin are added whenever the vrp configuration section
        // exists. This happens before any branch that returns early, so static and page responses
        // alike carry them.
        if(ConfigureLoader.INSTANCE.vrpSection() != null){
            HttpServletResponse res=(HttpServletResponse)response;
            res.addHeader("Access-Control-Allow-Methods","GET, POST, HEAD, OPTIONS");
            res.addHeader("Access-Control-Allow-Headers", "Origin,Accept,X-Requested-With,Content-Type,Access-Control-Request-Method,Access-Control-Request-Headers");
            res.addHeader("Access-Control-Allow-Origin", "*");
        }
        
        String cp = PageUtil.getRequestUri((HttpServletRequest)request);
        
        // Static resources, and paths under doctmp with or without a leading slash, skip the
        // prefix wrapper, service check, firewall and all page logic. They get the optional cache
        // headers and go straight down the chain.
        if(ConfigureLoader.INSTANCE.isStaticResource(cp)||cp.startsWith("/doctmp/")||cp.startsWith("doctmp/")){
            LOG.debug("cache enhance speed of static resource {}", cp);
            if (resCacheBO != null && ConfigureLoader.INSTANCE.resourceCache()) {
                resCacheBO.cacheEnhancement(PageUtil.getRequestUri((HttpServletRequest)request), (HttpServletResponse)response);
            }
            chain.doFilter(new SecuredRequestWraper((HttpServletRequest)request), (HttpServletResponse)response);
            return;
        }
        
        // A request already wrapped by a SecuredBaseWraper is used as is; otherwise the prefix
        // wrapper is built here. Its constructor fills webScope, which is why the prefix and
        // organisation id are read only after this line.
        HttpServletRequest req = request instanceof SecuredBaseWraper?(HttpServletRequest) request:new XSmartPrefixRequestWraper((HttpServletRequest) request, webScope);
        HttpServletResponse res = (HttpServletResponse)response;
        
        String prefix = webScope.getFirmPrefix();
        String orgId = webScope.getOrganId();
        
        if(LOG.isDebugEnabled()){
            LOG.debug("Call serviceEnabled. {}", (System.currentTimeMillis()-startTime));
            startTime = System.currentTimeMillis();
        }
        
        // The service-enabled check runs for every path except the websocket endpoint; an empty
        // path still gets the check.
        if(!StringUtils.hasLength(cp) || !cp.endsWith("/smartcloud/websocket")){
            ConfigureLoader.INSTANCE.serviceContext().serviceEnabled(req, prefix, orgId);
        }
        
        if(LOG.isDebugEnabled()){
            LOG.debug("Call firewall filter. {}", (System.currentTimeMillis()-startTime));
            startTime = System.currentTimeMillis();
        }
        // The firewall runs before the encoding is set. Under the servlet rules, request
        // parameters read before setCharacterEncoding are decoded with the container default.
        WAFFactory.INSTANCE.factory().firewall(req, res);

        req.setCharacterEncoding(encoding);
        res.setCharacterEncoding(encoding);

        LOG.debug("Call super filter path {}.", req.getRequestURI());
        super.doFilter(request, response, chain);

        // These four values record a design-preview swap so the finally block can put the original
        // page and tile definition back into the caches.
        PageDTO targetPage = null;
        TileDefinitionDTO targetTile = null;
        String dsgtk = null;
        String dsgpagekey = null;
        
        try {
            String url = PageUtil.getRequestUri(req);
            
            webScope.setUriPath(url);
            webScope.setPrincipal(SecurityUtil.getPrincipal());
            
            LOG.debug("page {} from request URI {}", url, req.getRequestURI());
            
            // The websocket check is repeated on the URI taken from the wrapped request. Such
            // requests, and an empty path, go down the chain with only the secured wrapper added.
            if(!StringUtils.hasLength(url) || url.endsWith("/smartcloud/websocket")){
                LOG.info("page {} is matched with socket request.", url);
                chain.doFilter(new SecuredRequestWraper(req), res);
                return;
            }
            
            // For the root path, the home page name from the page deploy handler becomes a
            // redirect built from the URI path plus web context, smartcloud, and the name plus
            // extension. With no home page configured, the request falls through to normal page
            // matching.
            if ("/".equals(url)){
                String homePage = ((DefaultPageDeployHandler)ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler()).homeRedirectService();
                if (StringUtils.hasLength(homePage)) {
                    String home = PageUtil.uriBuilder(webScope.getUriPath() + WebContext.INSTANCE.cache().getWebContext(), "smartcloud", (homePage + XUriManager.INSTANCE.getExtension()));
                    LOG.debug("page {} is forwarded to {}", url, home);
                    res.sendRedirect(home);
                    return;
                }
            }
            
            // JSON-RPC paths marked exclusive are wrapped for RPC. A prefix served by the local
            // context continues down the chain; any other prefix is forwarded to its servlet path
            // through the dispatcher.
            if(JsonRpcManager.INSTANCE.rpc().exclusive(url)){
                LOG.debug("json-rpc uri {} is matched with exclusive path of {} prefix", url, webScope.getFirmPrefix());
                
                req = new JsonRpcRequestWraper(req);
                if(WebContext.INSTANCE.cache().localContext(webScope.getFirmPrefix())){
                    chain.doFilter(req, res);
                    return;
                }

                LOG.debug("forward to {}", req.getServletPath());
                req.getRequestDispatcher(req.getServletPath()).forward(req, res);
                return;
            }
            
            // A non-null result is a REST request already rebuilt from the path, and it is
            // forwarded to its own servlet path.
            HttpServletRequest httpRequest = CloudRestBootstrap.restRequest(req, webScope, url);
            if(httpRequest != null){
                // REST_URI
                httpRequest.getRequestDispatcher(httpRequest.getServletPath()).forward(httpRequest, res);
                return;
            }
            
            // OAuth2 endpoints are handed to the OAuth2 API together with the chain and a secured
            // request, and this filter does no further work on them.
            if(OAuth2Manager.INSTANCE.requestMatched(url)){
                LOG.debug("OAuth2 is matched with {} path", url);
                
                OAuth2Manager.INSTANCE.api().service(new SecuredRequestWraper(req), res, chain);
                return;
            }
            // Paths that the page-pattern manager marks as exclusive bypass page matching and
            // Struts and continue down the chain.
            if(PagePatternManager.INSTANCE.pattern().exclusive(url)){
                LOG.debug("page {} is matched with exclusive path", url);
                
                chain.doFilter(new SecuredRequestWraper(req), res);
                return;
            }
            
            if(LOG.isDebugEnabled()){
                LOG.debug("More time {}", (System.currentTimeMillis()-startTime));
                startTime = System.currentTimeMillis();
            }

            // Null means the path is not a portal page, and every later page-only check, swap and
            // attribute is then skipped.
            PageDTO xp = HttpRequestUtil.matchedPage(req, url, webScope);

            if(xp != null){
                LOG.debug("Page {} Uri: {}", JSONObject.fromObject(xp), xp.getPageURI());
                // A POST-only page refuses other methods. The message is written to the body, and
                // the WebSecurityException is caught below, where no 500 is sent, so the message
                // stays as the response.
                if(xp.isPostMethod() && !HttpRequestUtil.isPostMethod(req)){
                    LOG.error("The request must be POST required.");
                    
                    res.getOutputStream().write("The request must be POST required!".getBytes());
                    throw new WebSecurityException("ACCESS IS DINIED!");
                }
                
                // A page with any secure value is refused when the firm's organisation is
                // community-restricted, using the same write-then-throw handling as the POST
                // check.
                if(StringUtils.hasLength(xp.getSecure()) && OrganizationManager.INSTANCE.communityRestricted(webScope.getFirmPrefix())){
                    LOG.error("The request access must be member of {} organization.", webScope.getFirmPrefix());
                    res.getOutputStream().write("ACCESS IS DINIED!".getBytes());
                    throw new WebSecurityException("ACCESS IS DINIED!");
                }                
            }
            
            LOG.debug("Has this page from icloud system: {}", xp);
            // With no page, the request gets a secured wrapper. With a page, it is kept as is when
            // it is already an XSmartRequestWraper, or otherwise wrapped with the page and the
            // scope's xurl path.
            req = xp == null?new SecuredRequestWraper(req):(((req instanceof XSmartRequestWraper))?req:new XSmartRequestWraper(req, xp, webScope.getXurlPath()));
            
            // With CSRF protection on, the session token and the csrf parameter must match
            // whenever either one is non-empty. For example, a session token abc with no parameter
            // is refused, while both absent is allowed.
            if(xp != null && ConfigureLoader.INSTANCE.csrfattack()){
                String isCSRFValue = (String)HttpRequestUtil.getSession(req, "__csrf_prevent");
                String csrfValue = req.getParameter("csrf");
                
                if((StringUtils.hasLength(isCSRFValue) && !isCSRFValue.equals(csrfValue)) || (StringUtils.hasLength(csrfValue) && !csrfValue.equals(isCSRFValue)) ){
                    LOG.error("The request {} is prevented by CSRF protection", url);
                    
                    res.getOutputStream().write("The request is prevented by CSRF protection!".getBytes());
                    throw new WebSecurityException("ACCESS IS DINIED!");
                }
            }
            
            // URLs excluded by the parent filter go down the chain with the page wrapper already
            // applied.
            if(isUrlExcluded(req)){
                LOG.debug("Execlusive link!");
                chain.doFilter(req, res);
                return;
            }
            
            // Without Struts execute operations no action can be dispatched, so the request is
            // passed on unchanged.
            ExecuteOperations eops = createExecuteOperations();                            
            if (eops == null){
                LOG.warn("ExecuteOperations is null");
                chain.doFilter(req, res);
                return;
            }
            
            // Only requests with no matched page are offered to the Struts static-resource
            // handler. When it serves the resource, cache headers are added and the chain
            // continues with a secured wrapper around the original request.
            if (xp == null && executeStaticResourceRequest(req, res, eops)) {

                LOG.debug("cache enhance speed of static resource");
                if (resCacheBO != null && ConfigureLoader.INSTANCE.resourceCache()) {
                    resCacheBO.cacheEnhancement(url, res);
                }
                
                chain.doFilter(new SecuredRequestWraper((HttpServletRequest)request), res);
                return;
            }
            
            if(LOG.isDebugEnabled()){
                LOG.debug("Time spend nested {}", (System.currentTimeMillis()-startTime));
                startTime = System.currentTimeMillis();
            }
            
            // The mapping result holds the ActionMapping in slot 0 and, in slot 1, the request to
            // use from here on. The recursion counter attribute tells a nested pass through the
            // filter apart from the first one.
            Object[] so = strutsActionMapping(req, res, chain);
            
            Integer cleanupRecursionCounter = (Integer)req.getAttribute("__cleanup_recursion_counter");                                    
            
            // No mapping, or a counter above one, sends the request down the chain through the
            // image wrapper, which may rewrite image paths for the site.
            if(so == null || cleanupRecursionCounter > 1){
                LOG.debug("It is not framework supported or struts mapping request {}", url);
                
                if( resCacheBO != null && ConfigureLoader.INSTANCE.resourceCache() ){
                    resCacheBO.cacheEnhancement(url, res);
                }
                
                chain.doFilter(new XSmartImageRequestWraper(req, webScope.getSiteID()), res);
                return;
            }
            
            // A mapping array with either slot empty is passed on without running an action.
            if (so[0] == null || so[1] == null){
                chain.doFilter(req, res);
                return ;
            }
            
            ActionMapping mapping = (ActionMapping)so[0];
            req = (HttpServletRequest)so[1];

            // For a PAGE_DESIGN page with a dsgpage parameter, the design handler parses a
            // preview. Its page replaces the cached page under the original key, and its tile
            // definition, if any, replaces the cached tiles; the originals are kept for the
            // finally block.
            if(xp != null){
                if(ConfigureLoader.INSTANCE.getDesignHandler() != null && "PAGE_DESIGN".equalsIgnoreCase(xp.getServiceType())){
                    dsgtk = req.getParameter("dsgpage");
                    if(StringUtils.hasLength(dsgtk)){
                        LOG.debug("Load page {} content.", dsgtk);

                        Object[] ts = ConfigureLoader.INSTANCE.getDesignHandler().parser(req.getServletContext(), webScope.getSiteID(), dsgtk, xp.getKey());
                        if(ts != null && ts[0] != null){
                            dsgpagekey = xp.getKey();
                            targetPage = xp;
                            xp = (PageDTO)ts[0];

                            PageManager.INSTANCE.cache(false).setItem(dsgpagekey, xp);

                            if(ts.length>1 && ts[1] != null){
                               targetTile = TilesManager.INSTANCE.getItem(dsgpagekey);
                               TilesManager.INSTANCE.cache(false).setItem(dsgpagekey, (TileDefinitionDTO)ts[1]);
                            }
                        }
                    }
                }

                LOG.debug("Page Uri: {}",xp.getUri());
                // The defzonewidget page compiles the widget named by the widget parameter for the
                // page's site before execution. A missing or unknown name leaves the page
                // unchanged.
                if(xp.getUri().equals("page/defzonewidget")){
                    String widgetname = req.getParameter("widget");

                    LOG.debug("system widget request : {}", widgetname);

                    if(StringUtils.hasLength(widgetname)){
                        TileDTO target = WidgetManager.INSTANCE.getByName(xp.getSite(), widgetname);
                        LOG.debug("Found this widget : {} ", target);

                        if(target != null){
                            LOG.debug("The service : {} ", target.getDataservices());

                            ((DefaultPageDeployHandler)ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler()).widgetCompile(xp, target, false);
                        }
                    }
                }else if(StringUtils.hasLength(xp.getForwardService()) && ForwardServiceManager.INSTANCE.services().contains(xp.getForwardService())){
                    try{
                        PageForwardMarker marker = (PageForwardMarker)WebContext.INSTANCE.cache().getBean((Class)ForwardServiceManager.INSTANCE.services().getItem(xp.getForwardService()));
                        PageDTO forward = marker.forward(req, xp);

                        LOG.debug("Forward {} found {}", xp.getForwardService(), forward);
                        if(forward != null){
                            req.setAttribute("__forward", new String[]{xp.getKey(), forward.getKey()});

                            xp = forward;
                        }
                    }catch(Throwable t){
                        LOG.warn("Service {} executed fail: {}", xp.getForwardService(), t);
                    }
                }

                // The page stored on the request and in the scope is the final one, after any
                // preview swap or forward. A page with a web file outside the _## module records
                // that module in a session, which is created if needed.
                req.setAttribute("__pageid", xp);
                if(StringUtils.hasLength(xp.getWebfile()) && !"_##".equals(xp.getModule())){
                    LOG.debug("page {} in module: {}", xp.getUri(), xp.getModule());
                    req.getSession(true).setAttribute("__module", xp.getModule());
                }
                webScope.setPageContext(xp);
            }
            
            if(LOG.isDebugEnabled()){
                startTime = System.currentTimeMillis();
                LOG.debug("begin executeAction.");
            }
            
            // When the path carried no firm prefix, the web context is used as the prefix and its
            // organisation id is looked up, so the action gets both attributes for the default
            // site too.
            if (!StringUtils.hasLength(prefix)) {
                prefix = WebContext.INSTANCE.cache().getWebContext();

                orgId = OrganizationManager.INSTANCE.getOrganId(prefix);
            }
            req.setAttribute("__request_prefix", prefix);
            req.setAttribute("__request_orgid", orgId);

            // Image max age is passed to the action only when the resource cache object exists.
            if(resCacheBO != null){
                req.setAttribute("__image_max_age", resCacheBO.getImageMaxAge());
            }

            executeAction(req, res, eops, mapping);
            LOG.debug("end executeAction {}", (System.currentTimeMillis()-startTime));
        } catch (Throwable ex) {
            LOG.warn("end execute with error {}.", ex);
            // a refused request keeps the message written before its WebSecurityException
            if(!res.isCommitted() && !(ex instanceof WebSecurityException)){
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {	
            // restore the page and tiles replaced for the design preview
            if(targetPage != null && dsgpagekey != null){
                // The original page goes back under the preview key even when the action failed.
                // The tiles are put back only if an earlier definition was found, and the design
                // handler then cleans up the preview token.
                PageManager.INSTANCE.cache(false).setItem(dsgpagekey, targetPage);
                if(targetTile != null){
                    TilesManager.INSTANCE.cache(false).setItem(dsgpagekey, targetTile);
                }
                
                if(StringUtils.hasLength(dsgtk)){
                    ConfigureLoader.INSTANCE.getDesignHandler().cleaner(dsgtk);
                }
            }
            
            // Runs for every path that reached the try block, including the early returns inside
            // it.
            cleanupRequest(req);
        }
    }
}
