/*
 * Serves CalDAV traffic under /users/ by passing each request to one of two WebDAV protocol stacks
 * built once in init. Both stacks share the injected resource factory and one authentication
 * service; they differ in the calendar type helper and the CalDAV and ACL protocol variants.
 * service runs the firewall, caches a device record in the session, loads the request, response
 * and current site into the shared factory, posts an analytics event for some authenticated
 * calendar requests, then picks the second stack for iOS clients with major version 5 or higher.
 * The response buffer is flushed whatever happens.
 */
package com.inet.xportal.calendar.servlet;

import com.bradmcevoy.http.AuthenticationService;
import com.bradmcevoy.http.CompressingResponseHandler;
import com.bradmcevoy.http.HandlerHelper;
import com.bradmcevoy.http.HttpExtension;
import com.bradmcevoy.http.HttpManager;
import com.bradmcevoy.http.ProtocolHandlers;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.WellKnownResourceFactory;
import com.bradmcevoy.http.http11.Http11Protocol;
import com.bradmcevoy.http.webdav.DefaultWebDavResponseHandler;
import com.bradmcevoy.http.webdav.WebDavProtocol;
import com.bradmcevoy.http.webdav.WebDavResourceTypeHelper;
import com.ettrema.http.acl.ACLMProtocol;
import com.ettrema.http.acl.ACLProtocol;
import com.ettrema.http.acl.AccessControlledResourceTypeHelper;
import com.ettrema.http.caldav.CalDavMProtocol;
import com.ettrema.http.caldav.CalDavProtocol;
import com.ettrema.http.caldav.CalendarMResourceTypeHelper;
import com.ettrema.http.caldav.CalendarResourceTypeHelper;
import com.inet.xportal.calendar.CResourceFactory;
import com.inet.xportal.calendar.utils.RequestAgent;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.Browser;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.device.UADevice;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.waf.WAFFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"deprecation", "ThrowFromFinallyBlock"})
@WebServlet(urlPatterns = {"/users/*"})
public class CaldavCloudServlet implements Servlet {

    private static final Logger logger = LoggerFactory.getLogger(CaldavCloudServlet.class);
    private ServletConfig config;
    // Stack for every client other than iOS 5 or later, built from the plain calendar type helper
    // and the CalDavProtocol and ACLProtocol variants.
    protected HttpManager httpManager;
    // Parallel stack for iOS 5 or later; both managers stay null until init has run, so service
    // depends on init being called first.
    protected HttpManager mhttpManager;
    // Shared by both stacks and by every request; service sets the request, response and site on
    // it before each process call.
    @Inject
    protected CResourceFactory factory;
    @Inject
    private PushEventBO eventBO;

    @Override
    public void init(ServletConfig config) throws ServletException {
        this.config = config;
        WebDavResourceTypeHelper webDavResourceTypeHelper = new WebDavResourceTypeHelper();
        AuthenticationService authenticationService = new AuthenticationService();
        // The same authentication service and handler helper serve both stacks, so credentials are
        // handled alike whichever manager runs.
        HandlerHelper handlerHelper = new HandlerHelper(authenticationService);
        CalendarResourceTypeHelper calTypeHelper = new CalendarResourceTypeHelper(new AccessControlledResourceTypeHelper(webDavResourceTypeHelper));
        DefaultWebDavResponseHandler responseHandler = new DefaultWebDavResponseHandler(authenticationService, calTypeHelper);

        // The compressing wrapper, not the raw handler, goes to every protocol and to the manager,
        // so all responses of this stack pass through it.
        CompressingResponseHandler compressingResponseHandler = new CompressingResponseHandler(responseHandler);
        Http11Protocol protocol;
        protocol = new Http11Protocol(compressingResponseHandler, handlerHelper);

        WebDavProtocol webDAVProtocol = new WebDavProtocol(handlerHelper, calTypeHelper, compressingResponseHandler, new ArrayList<>());
        CalDavProtocol calDAVProtocol = new CalDavProtocol(factory, compressingResponseHandler, handlerHelper, webDAVProtocol);
        List calDAVProtocols = new ArrayList<>();
        calDAVProtocols.add(calDAVProtocol);
        // The manager resolves resources through this wrapper around the injected factory, which
        // is given only the CalDAV protocol.
        WellKnownResourceFactory wellKnownResourceFactory = new WellKnownResourceFactory(factory, calDAVProtocols);
        ACLProtocol aclProtocol = new ACLProtocol(webDAVProtocol);
        ProtocolHandlers protocolHandlers = new ProtocolHandlers(Arrays.asList(new HttpExtension[]{protocol, webDAVProtocol, calDAVProtocol, aclProtocol}));
        httpManager = new HttpManager(wellKnownResourceFactory, compressingResponseHandler, protocolHandlers);

        // Same wiring as above, reusing webDavResourceTypeHelper and handlerHelper, but with the M
        // calendar helper and the M CalDAV and ACL protocols.
        CalendarMResourceTypeHelper mcalTypeHelper = new CalendarMResourceTypeHelper(new AccessControlledResourceTypeHelper(webDavResourceTypeHelper));
        DefaultWebDavResponseHandler mresponseHandler = new DefaultWebDavResponseHandler(authenticationService, mcalTypeHelper);
        CompressingResponseHandler mcompressingResponseHandler = new CompressingResponseHandler(mresponseHandler);
        Http11Protocol mprotocol;
        mprotocol = new Http11Protocol(mcompressingResponseHandler, handlerHelper);

        WebDavProtocol mwebDAVProtocol = new WebDavProtocol(handlerHelper, mcalTypeHelper, mcompressingResponseHandler, new ArrayList<>());
        CalDavMProtocol mcalDAVProtocol = new CalDavMProtocol(factory, mcompressingResponseHandler, handlerHelper, mwebDAVProtocol);
        List mcalDAVProtocols = new ArrayList<>();
        mcalDAVProtocols.add(mcalDAVProtocol);
        WellKnownResourceFactory mwellKnownResourceFactory = new WellKnownResourceFactory(factory, mcalDAVProtocols);
        ACLMProtocol maclProtocol = new ACLMProtocol(mwebDAVProtocol);
        ProtocolHandlers mprotocolHandlers = new ProtocolHandlers(Arrays.asList(new HttpExtension[]{mprotocol, mwebDAVProtocol, mcalDAVProtocol, maclProtocol}));
        mhttpManager = new HttpManager(mwellKnownResourceFactory, mcompressingResponseHandler, mprotocolHandlers);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;

        logger.debug("firewall filtering....");
        WAFFactory.INSTANCE.factory().firewall(request, response);

        logger.debug("session caching....");
        // getSession() creates a session when none exists, so the device record is built at most
        // once per session and reused by later requests.
        if (request.getSession().getAttribute("__device") == null){
            Browser browser = new Browser(new UADevice(request), request.getRemoteHost(), request.getRemoteAddr());
            request.getSession(true).setAttribute("__device", browser);
        }

        try {
            // The wrapper's constructor sets the reports attribute for MKCALENDAR, so it must wrap
            // the raw request before a manager sees it.
            Request requestProxy = new CServletRequest(request, this.getServletConfig().getServletContext());
            com.bradmcevoy.http.ServletResponse responseProxy = new com.bradmcevoy.http.ServletResponse(response);
            // These must be set before process is called, since the factory builds this request's
            // resources from them.
            factory.setHttpRequest(request);
            factory.setRequest(requestProxy);
            factory.setResponse(responseProxy);
            logger.debug("Site saving....");
            // The path names no site, so the cached site set is the context's current one, as the
            // platform resolves it for a request without a site (the default site only when no
            // other is cached).
            if (SiteManager.INSTANCE.cache().cacheSize() > 0) {
                // Every cached site is scanned, but only the one whose key equals the current site
                // id is set; with no match the factory's site is left unchanged.
                Set<String> keys = (Set<String>) (Set) SiteManager.INSTANCE.cache().getKeys();
                String siteID = SiteManager.INSTANCE.getSiteID(null);
                for (String k : keys) {
                    SiteDTO site = SiteManager.INSTANCE.cache().getItem(k);
                    if (k.equals(siteID)) {
                        factory.setSite(site);
                    }
                }
            }
            String userAgent = request.getHeader("user-agent");
            String requestUri = request.getRequestURI();
            logger.debug("Req: {} with agent: {}", requestUri, userAgent);
            // Counted only when the request has credentials with a non-empty user, targets
            // /users/calendars/ and uses none of the eleven methods listed, so GET, PUT or DELETE
            // are counted while OPTIONS, LOCK or MKCALENDAR are not.
            if (requestProxy.getAuthorization() != null && StringUtils.hasLength(requestProxy.getAuthorization().getUser())
                    && requestUri.contains("/users/calendars/") && !Request.Method.TRACE.equals(requestProxy.getMethod())
                    && !Request.Method.REPORT.equals(requestProxy.getMethod()) && !Request.Method.USERINFO.equals(requestProxy.getMethod())
                    && !Request.Method.CONNECT.equals(requestProxy.getMethod()) && !Request.Method.ACL.equals(requestProxy.getMethod())
                    && !Request.Method.OPTIONS.equals(requestProxy.getMethod()) && !Request.Method.UNLOCK.equals(requestProxy.getMethod())
                    && !Request.Method.LOCK.equals(requestProxy.getMethod()) && !Request.Method.MKCALENDAR.equals(requestProxy.getMethod())
                    && !Request.Method.MKCOL.equals(requestProxy.getMethod()) && !Request.Method.HEAD.equals(requestProxy.getMethod())) {
                // The event is posted before processing, so it is sent even if processing later
                // fails.
                RequestAnalysisMessage rqaMsg = HttpRequestUtil.analyticsBuilder(request, HttpRequestUtil.getLocation(request));
                rqaMsg.setApplication("iCalendar");
                // the request counters are kept per organization (as the other analytics callers set it)
                rqaMsg.setOrganId(OrganizationManager.INSTANCE.getOrganId(rqaMsg.getFirmContext()));
                rqaMsg.setUri(request.getRequestURI());
                eventBO.message(rqaMsg);
            }
            // Index 0 is compared as the platform and index 1 parsed as a major version. Example:
            // {"iOS","6"} goes to mhttpManager and {"iOS","4"} to httpManager; for any other
            // platform the && stops before parseInt, so a non-numeric version can only throw for
            // iOS.
            String[] iosInf =  RequestAgent.getAgent(userAgent);
            if("iOS".equalsIgnoreCase(iosInf[0]) && 5 <= Integer.parseInt(iosInf[1]))
                mhttpManager.process(requestProxy, responseProxy);
            else
                httpManager.process(requestProxy, responseProxy);
        } finally {
            // Runs even when processing throws; an IOException from this flush would replace that
            // earlier exception.
            response.flushBuffer();
        }
    }

    @Override
    public String getServletInfo() {
        return "CaldavCloudServlet";
    }

    @Override
    public ServletConfig getServletConfig() {
        // Null until init has run.
        return this.config;
    }
}
