/*
 * Helpers that read servlet requests for a multi-tenant portal. They work out the firm prefix and
 * the cookie domain from the URI, query string, server name and session, build absolute URLs, and
 * can fold a query string into one encrypted "secrd" parameter. Several methods share session
 * attributes as a cache: "__device", "__domain", "__sessionTimeStarted", "service", "seckey" and
 * "apikey", plus the request attribute "__pageid". setSaveRequest and getSaveRequest store the
 * "service" URL that getCASServiceUrl reads later, and requestOauth passes header credentials to
 * oauthOpenID, which runs a pac4j OAuth flow.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.protocol.util.RequestSecuredUtil;
import com.inet.xportal.web.XSmartPrefixRequestWraper;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.PagePatternManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.Browser;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.device.UADevice;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.security.config.ClientOauthConfig;
import com.inet.xportal.web.security.config.ShiroProfileManager;
import com.inet.xportal.web.security.oauth.OauthSecurityLogic;
import com.inet.xportal.web.security.profile.Cloud2Profile;
import com.maxmind.geoip.Location;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.pac4j.core.config.Config;
import org.pac4j.core.context.J2EContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Only static methods and a logger, with no instance state; every piece of shared state sits in
 * the servlet session or in request attributes.
 */
public class HttpRequestUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpRequestUtil.class);

    public static String firmSessionKey(String firm){
        // Wraps the firm name in fixed markers, so "acme" becomes "__subfirm_acme__"; string
        // concatenation turns a null firm into "__subfirm_null__".
        return "__subfirm_" + firm + "__";
    }

    public static String domainRequest(HttpServletRequest request){
        return getURLDomain(request);
    }

    public static String getReferer(HttpServletRequest req) {
        String ref = req.getHeader("referer");
        // A missing or empty referer header becomes "", so callers never receive null from this
        // method.
        if(StringUtils.hasLength(ref))
            return ref;

        return "";
    }

    public static String getRequestAgent(HttpServletRequest req) {
        // Returns null when the request has no user-agent header; callers such as analyticsBuilder
        // pass that value on unchanged.
        return req.getHeader("user-agent");
    }

    public static Browser getBrowser(HttpServletRequest req) {

        if(req == null)
            return null;

        // getSession() creates a session when none exists, so a normal call gets a session and the
        // null check below rarely fires.
        HttpSession s = req.getSession();

        if(s == null) {
            return null;
        }

        // The parsed Browser is cached per session under "__device", so the user-agent is analysed
        // only once for each session.
        Browser b = (Browser) s.getAttribute("__device");

        if(b == null) {
            // Any failure here, Errors included, leaves nothing in the session and returns null,
            // so the next call tries again.
            try {
                b = new Browser(new UADevice(req), req.getRemoteHost(), NetworkUtil.getAddress(req));
                s.setAttribute("__device", b);
            }catch (Throwable e){
                b = null;
            }
        }
        return b;
    }

    public static String analysisPageUri(String pageUri){
        if(!StringUtils.hasLength(pageUri))
            return pageUri;

        // Strips the web context from the front of the URI. With context "portal",
        // "/portal/home.page" is cut at 6+2 and gives "home.page", while "portal/home.page" is cut
        // at 6+1. Any other URI, including "/portal" with no trailing slash, is returned
        // unchanged.
        if(pageUri.startsWith("/" + WebContext.INSTANCE.cache().getWebContext() + "/")){
            return pageUri.substring(WebContext.INSTANCE.cache().getWebContext().length() + 2);
        }
        else if(pageUri.startsWith(WebContext.INSTANCE.cache().getWebContext() + "/")){
            return pageUri.substring(WebContext.INSTANCE.cache().getWebContext().length() + 1);
        }
        return pageUri;
    }

    public static String analysisFirmContext (HttpServletRequest req){
        return analysisFirmContext(PageUtil.getRequestUri(req));
    }

    public static String analysisFirmContext (String pageUri){

        // An empty or null URI falls back to the default web context rather than to an empty firm.
        if(!StringUtils.hasLength(pageUri))
            return WebContext.INSTANCE.cache().getWebContext();

        if(pageUri.startsWith("/"))
            pageUri = pageUri.substring(1);

        // URIs under "smartcloud/" belong to the default context and not to a firm named
        // "smartcloud".
        if (pageUri.startsWith("smartcloud/")) {
            return WebContext.INSTANCE.cache().getWebContext();
        }
        // Takes the first path segment, searching for the slash from index 2. "acme/home.page"
        // gives pos 4 and returns "acme". Because the search skips index 1, "a/b/c" gives pos 3
        // and returns "a/b". A URI with no later slash is returned whole.
        int pos = pageUri.indexOf("/", 2);
        if(pos > 0)
            return pageUri.substring(0, pos);

        return pageUri;
    }

    public static Location getLocation (HttpServletRequest req){
        // getSession() may create a session here. The result is null when no "__location" was
        // stored, and the cast fails if another type was stored under that key.
        return req == null ? null : (Location) req.getSession().getAttribute("__location");
    }

    /**
     * Fills a RequestAnalysisMessage from the request, the session, the current principal, the
     * cached Browser and the given geo Location. The firm context is always the default web
     * context, not one parsed from the URI.
     */
    public static RequestAnalysisMessage analyticsBuilder(HttpServletRequest request, Location location) {
        RequestAnalysisMessage analysisMessage = new RequestAnalysisMessage();

        analysisMessage.setRemoteAddress(NetworkUtil.getAddress(request));
        analysisMessage.setRemoteHost(request.getRemoteHost());
        analysisMessage.setHostAddress(WebContext.INSTANCE.hostAddress());
        analysisMessage.setSessionID(request.getSession().getId());
        analysisMessage.setUri(request.getRequestURI());
        analysisMessage.setUserAgent(getRequestAgent(request));
        analysisMessage.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
        analysisMessage.setRequestLength(request.getContentLength());
        analysisMessage.setCookieID("");
        analysisMessage.setRequestTime(System.currentTimeMillis());

        // The first call in a session stores the start time and reports a duration of 0. Later
        // calls report whole seconds since then: a start 90500 ms earlier gives 90.
        int duration = 0;
        Object timeSeesion = request.getSession().getAttribute("__sessionTimeStarted");
        if(timeSeesion != null)
            duration = (int) ((System.currentTimeMillis() - XParamUtils.getLong(timeSeesion)) / 1000);
        else
            request.getSession().setAttribute("__sessionTimeStarted", System.currentTimeMillis());

        analysisMessage.setDuration(duration);

        // "__process_time" is read as a millisecond timestamp set earlier in the same request. The
        // elapsed milliseconds become the process time, which stays unset when the attribute is
        // absent.
        Object obProcess = request.getAttribute("__process_time");
        if(obProcess != null)
            analysisMessage.setProcessTime((int)(System.currentTimeMillis() - XParamUtils.getLong(obProcess)));

        analysisMessage.setReferer(getReferer(request));

        analysisMessage.setUserLogin(SecurityUtil.getPrincipal());

        // User metadata and user type 0 are set only when a principal name is present; anonymous
        // requests leave both unset.
        if(StringUtils.hasLength(analysisMessage.getUserLogin())){
            analysisMessage.setUserMetadata(SecurityUtil.getMetaDdata());
            analysisMessage.setUserType(0);
        }

        if(request.getMethod() != null)
            analysisMessage.setMethod(request.getMethod());

        // get System Information
        Browser browser = getBrowser(request);
        // getBrowser returns null when the session has no Browser and one cannot be built, so the
        // device fields can stay empty.
        if(browser != null) {
            analysisMessage.setDeviceType(browser.getDevice().name());
            analysisMessage.setBrowser(browser.getBrowser());
            analysisMessage.setVersion(browser.getVersion());
            analysisMessage.setPlatform(browser.getPlatform());
        }

        // get Geographic information
        if(location != null ){
            // Copies the geo fields as they are; a null location leaves all five unset.
            analysisMessage.setLongitude( location.longitude);
            analysisMessage.setLatitude(location.latitude);
            analysisMessage.setCountryCode(location.countryCode);
            analysisMessage.setRegion(location.region);
            analysisMessage.setCity(location.city);
        }

        return analysisMessage;

    }

    /**
     * Puts what is known of the request into data: its method, URI, query string, headers,
     * parameters and, when known, the browser, its version and platform.
     */
    public static void dumpRequest(HttpServletRequest request, Browser browser, Map<String, Object> data){
        data.put("method", request.getMethod());
        data.put("uri", request.getRequestURI());
        data.put("queryString", request.getQueryString());
        data.put("headers", headerAttributes(request));
        Map<String, Object> params = new HashMap<String, Object>();
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            String[] values = entry.getValue();
            // Flattens single-valued parameters to a plain string and keeps multi-valued ones as
            // arrays, so "a=1&b=2&b=3" gives a:"1" and b:["2","3"].
            params.put(entry.getKey(), values != null && values.length == 1 ? values[0] : values);
        }
        data.put("params", params);
        if (browser != null) {
            data.put("browser", browser.getBrowser());
            data.put("version", browser.getVersion());
            data.put("platform", browser.getPlatform());
        }
    }

    /**
     * Fills "{...}" placeholders from left to right, one per param. "/{firm}/p/{id}" with
     * ["acme","7"] first becomes "/acme/p/{id}" and then "/acme/p/7". When there are fewer params
     * than placeholders, the rest of the placeholders stay as they are.
     */
    public static String pathContext(String pattern, String[] params){

        if(!StringUtils.hasLength(pattern) ||
                params == null || params.length <= 0)
            return pattern;

        for(String param : params){

            int pos0 = pattern.indexOf("{");
            int pos = pattern.indexOf("}");

            // Stops and returns the current text as soon as no "{" is left, or when the first "}"
            // comes before the first "{". Params beyond that point are ignored.
            if(pos0 < 0 || pos <= pos0)
                return pattern;

            pattern = pattern.substring(0, pos0) + param + pattern.substring(pos + 1);
        }

        return pattern;
    }

    /**
     * A null array is rejected and an empty array is accepted. Any non-null element longer than
     * 256 characters makes the result false, while null elements pass.
     */
    public static boolean safetyParams(String[] params){
        if(params == null)
            return false;
        for(String param : params) {
            if(param != null && param.length() > 256)
                return false;
        }
        return true;
    }

    public static boolean secureQueryString(String url){
        if(!StringUtils.hasLength(url))
            return false;
        // Tests prefixes and substrings without parsing the URL: a bare "secrd=...", a
        // "?secrd=..." or "&secrd=" anywhere match. A full path such as "/p?secrd=x" matches none
        // of these.
        return url.startsWith("secrd=") || url.startsWith("?secrd=") || url.indexOf("&secrd=") >= 0;
    }

    public static boolean secureQueryString(Map<String, Object> attributes){
        // Needs query-string encryption to be enabled and the exact key "secrd". This check is
        // case-sensitive, while getSecuredValue matches the key ignoring case.
        return ConfigureLoader.INSTANCE.queryStringEncrypted() &&
                !CollectionUtils.isEmpty(attributes) &&
                attributes.containsKey("secrd");
    }

    public static String getSecuredValue(Map<String, Object> attributes){
        return getSecuredValue(null, attributes);
    }

    /**
     * attributes must not be null. Each key equal to "secrd" ignoring case overwrites the result,
     * so the last one wins. Every other key is added to keys when keys is given. The result is ""
     * when no such key exists.
     */
    public static String getSecuredValue(List<String> keys, Map<String, Object> attributes){
        Iterator<String> iterator = attributes.keySet().iterator();
        String secureValue = "";
        while (iterator.hasNext()){
            String key = iterator.next();
            if("secrd".equalsIgnoreCase(key)){
                secureValue = XParamUtils.getString(attributes.get(key));
            }
            else if(keys != null)
                keys.add(key);
        }
        return secureValue;
    }

    /**
     * Encrypts the whole string without adding a "secrd=" prefix, unlike queryStringSecured. Any
     * encryption failure returns the plain params.
     */
    public static String paramSecured(HttpServletRequest req, String params){
        // Check if query string encrypted
        if(ConfigureLoader.INSTANCE.queryStringEncrypted()){
            try {
                // if Yes encrypted it
                return TrippleDesManager.INSTANCE.secure().encrypt(req, params);
            }catch (Exception e){
                return params;
            }
        }
        return params;
    }

    public static String queryStringSecured(String url){
        return queryStringSecured(null, url);
    }

    public static String queryStringSecured(HttpServletRequest req, String url){
        // Check if query string encrypted
        if(ConfigureLoader.INSTANCE.queryStringEncrypted() && StringUtils.hasLength(url)){

            int pos = url.indexOf("?");
            // Splits at the first "?". "/p.page?a=1&b=2" gives uri "/p.page" and query "a=1&b=2",
            // which become "/p.page?secrd=<encrypted>". A URL with no "?" or already holding
            // "?secrd=" is returned unchanged.
            if(pos >= 0 && url.indexOf("?secrd=") < 0){
                String uri = url.substring(0, pos);
                String queryString = url.substring(pos + 1);
                return queryStringSecured(req, uri, queryString);
            }
            return url;
        }
        return url;
    }

    public static String queryStringSecured(HttpServletRequest req, String uri, String queryString){

        // With encryption on and a non-empty query, the result is uri?secrd=<encrypted>, or just
        // "secrd=<encrypted>" when uri is empty.
        if(ConfigureLoader.INSTANCE.queryStringEncrypted() &&
                StringUtils.hasLength(queryString)){
            try {
                String secured = TrippleDesManager.INSTANCE.secure().encrypt(req, queryString);
                String url = "secrd=" + secured;
                if(StringUtils.hasLength(uri)) {
                    return uri + "?" + url;
                }
                return url;
            }catch (Throwable e){
                // fall back to the plain query string
            }
        }

        // Fallback, used when encryption is off, fails or the query is empty, that joins the parts
        // in plain text. An empty query returns uri as given, even when it is null.
        if(StringUtils.hasLength(queryString))
            return StringUtils.hasLength(uri) ? uri + "?" + queryString : queryString;
        else
            return uri;
    }

    /**
     * The "forward" request parameter wins. Otherwise the auth type of the page pattern matched
     * for the request URI is used, and the result is null when neither exists.
     */
    public static String  getAuthForward(HttpServletRequest req){
        String forward = req.getParameter("forward");
        if(!StringUtils.hasLength(forward)){
            String pageUri = PageUtil.getRequestUri(req);
            PageDTO page = PagePatternManager.INSTANCE.pattern().matchPattern(pageUri, null);
            if(page != null && StringUtils.hasLength(page.getAuthType()))
                forward = page.getAuthType();
        }
        return forward;
    }

    // Get domain cookie configure in the CLoudAAS
    public static String getCASDomain(HttpServletRequest req){

        if(req == null)
            return "";

        /**
         * Check if domain is cached in session
         */
        String domain = "";

        // Looks for the domain in a fixed order: the "__domain" session cache, then a "domain"
        // query parameter, then the server name when multi-domain is configured, then the account
        // domain of the firm prefix. Only the first two sources that find a domain write it to the
        // session; firm-derived domains are never cached.
        HttpSession session = req.getSession();
        if (session != null) {
            domain = (String) session.getAttribute("__domain");
            if (StringUtils.hasLength(domain)) {
                return domain;
            }
        }
        /**
         * Parse for domain
         */
        String queryString = req.getQueryString();
        if (StringUtils.hasLength(queryString)) {
            // Convert the query string to map
            Map params = QueryStringParser.queryToMap(queryString);
            // QueryStringParser turns the raw query string into a map; a query with no "domain"
            // key leaves domain empty and moves on to the fallbacks below.
            if(params.containsKey("domain")){
                domain = XParamUtils.getString("domain", params);
            }

            if(StringUtils.hasLength(domain)){
                // Update domain value to session
                if (session != null) {
                    session.setAttribute("__domain", domain);
                }
                return domain;
            }
            // DOMAIN IS NOT TARGETED!
            // continue process with other steps
            else if(CloudAASService.INSTANCE.cache().getMultidomain() > 0 && StringUtils.hasLength(req.getServerName())){ // check if require use Multi-domain
                // GET Domain FROM SERVER NAME
                domain = getURLDomain(req.getServerName(), CloudAASService.INSTANCE.cache().getMultidomain());
                if(StringUtils.hasLength(domain)){
                    // Update domain value to session
                    if (session != null) {
                        session.setAttribute("__domain", domain);
                    }
                    return domain;
                }
            }
            else{ // Get From context
                // A firm served by the local context maps to the configured account domain; any
                // other firm is looked up in the service context. An empty firm falls through to
                // "".
                String firm = HttpRequestUtil.getFirmPrefix(req.getRequestURI());
                if(StringUtils.hasLength(firm))
                    if(WebContext.INSTANCE.cache().localContext(firm)) {
                        return WebContext.INSTANCE.cache().getAccountDomain();
                    }
                    else {
                        return ConfigureLoader.INSTANCE.ini().getServiceContext().accountDomain(firm);
                    }
            }
        }
        else if(CloudAASService.INSTANCE.cache().getMultidomain() > 0 &&
                StringUtils.hasLength(req.getServerName())){ // check if require use Multi-domain
            domain = getURLDomain(req.getServerName(), CloudAASService.INSTANCE.cache().getMultidomain());
            if(StringUtils.hasLength(domain)){
                // Update domain value to session
                if (session != null) {
                    session.setAttribute("__domain", domain);
                }
                return domain;
            }
        }
        else{
            String firm = HttpRequestUtil.getFirmPrefix(req.getRequestURI());
            if(StringUtils.hasLength(firm))
                if(WebContext.INSTANCE.cache().localContext(firm)){
                    return WebContext.INSTANCE.cache().getAccountDomain();
                }
                else {
                    return ConfigureLoader.INSTANCE.ini().getServiceContext().accountDomain(firm);
                }
        }

        return "";
    }

    public static String getFirmPrefix(String casDomain, String pageUri){

        String contexPath = getFirmPrefix(pageUri);

        if(StringUtils.hasLength(contexPath)){
            // Joins the firm prefix and the given domain: casDomain "d" with URI
            // "/portal/acme/home.page" gives "acme.d", and the result is "" when the URI has no
            // firm prefix.
            return contexPath + "." + casDomain;
        }
        return "";
    }

    /**
     * Needs at least three path segments after the leading slash. It returns the second segment,
     * or the first when the second is "smartcloud". "/portal/acme/home.page" gives "acme",
     * "/acme/smartcloud/x" gives "acme", and "/portal/home.page" gives "". This uses different
     * segments from analysisFirmContext.
     */
    public static String getFirmPrefix(String pageUri){
        String pathContext = "";
        if(StringUtils.hasLength(pageUri)){
            String [] uris;
            if(pageUri.startsWith("/")){
                uris = pageUri.substring(1).split("/");
            }
            else
                uris = pageUri.split("/");
            if(uris.length > 2) {
                if("smartcloud".equals(uris[1]))
                    return uris[0];
                else
                    return uris[1];
            }
        }
        return pathContext;
    }

    public static String getFirmPrefix(HttpServletRequest req){
        return getFirmPrefix(req.getRequestURI());
    }

    /**
     * Drops one leading label for each step in subdomain. "a.b.c" with 1 gives "b.c", with 2 gives
     * "c", and with 3 stops at "c" because no dot is left. A host starting with "." and a
     * subdomain of zero or less come back unchanged.
     */
    public static String getURLDomain(String host, int subdomain){
        int pos = 0;
        for(int i = 0; i < subdomain ; i++){
            pos = host.indexOf(".");
            if(pos <= 0)
                return host;
            host = host.substring(pos + 1);
        }
        return host;
    }

    /**
     * True only when a CAS scheme is configured and the domain path contains the server name as a
     * plain substring.
     */
    public static boolean casScheme(HttpServletRequest req){
        return StringUtils.hasLength(CloudAASService.INSTANCE.cache().getCasScheme()) &&
                StringUtils.hasLength(WebContext.INSTANCE.cache().getDomainPath()) &&
                WebContext.INSTANCE.cache().getDomainPath().indexOf(req.getServerName()) >= 0;
    }

    /**
     * Lay root rul scheme tu request
     */
    public static String getScheme(HttpServletRequest req){
        // A configured CAS scheme overrides what the request reports; otherwise Spring's
        // UriComponentsBuilder derives the scheme from the request.
        if(casScheme(req)) {
            return CloudAASService.INSTANCE.cache().getCasScheme();
        }

        UriComponents uriComponents = UriComponentsBuilder.fromHttpRequest(new ServletServerHttpRequest(req)).build();
        return uriComponents.getScheme();
    }

    public static String getURLDomain (HttpServletRequest request) {

        //Get the port number
        int portNumber = request.getServerPort();

        //Get the protocol
        String protocol = request.isSecure() || portNumber == 443 ? "https" :  getScheme(request);

        // Get the domain-name
        String domainName = request.getServerName();

        //Build the url
        String urlWithoutContext = String.format("%s://%s", protocol, domainName);

        //Append the request port if required
        if(portNumber != 80 && portNumber != 443)
            urlWithoutContext += (":" + portNumber);

        return urlWithoutContext ;
    }

    public static String getRequestURI(HttpServletRequest req){
        // "__request_prefix" defaults to the web context. When it names another firm, every
        // "/smartcloud/" in the URI is rewritten, so prefix "acme" turns "/smartcloud/home.page"
        // into "/acme/home.page".
        String firm = XParamUtils.getString(req.getAttribute("__request_prefix"),
                WebContext.INSTANCE.cache().getWebContext());
        String requestUri = req.getRequestURI();
        if(!WebContext.INSTANCE.cache().getWebContext().equals(firm)){
            requestUri = requestUri.replace("/smartcloud/", "/" + firm + "/");
        }

        return requestUri;
    }

    public static String getURLWithURI (HttpServletRequest request) {
        // Joins the scheme, host and port with the firm-rewritten URI from getRequestURI, not the
        // raw servlet URI.
        return getURLDomain(request) + getRequestURI(request) ;
    }

    public static String getURLWithQuery(HttpServletRequest request) {
        String urlWithURI = getURLWithURI(request);
        String query = request.getQueryString();
        // Appends the raw query string only when one is present, so no trailing "?" is ever added.
        if(StringUtils.hasLength(query))
            urlWithURI += "?" + query;
        return urlWithURI;
    }

    public static String getCASServiceUrl(HttpServletRequest req){
        // Reads the "service" URL written by getSaveRequest or setSaveRequest, and gives "" when
        // there is none. getSession() may create a session here.
        return XParamUtils.getString(req.getSession().getAttribute("service"), "");
    }

    public static String getSaveRequest
            (HttpServletRequest request) {
        return getSaveRequest(null, request);
    }

    public static String getSaveRequest
            (J2EContext context, HttpServletRequest request) {
        String apikey = "";
        // try get cached credential from session
        String seckey = XParamUtils.getString(request.getSession().getAttribute("seckey"));
        if (StringUtils.hasLength(seckey)) {
            apikey =
                    XParamUtils.getString(request.getSession().getAttribute("apikey"));
            if (StringUtils.hasLength(apikey) && context != null) {
                context.getSessionStore().set(context, "seckey", seckey);
                context.getSessionStore().set(context, "apikey", apikey);
            }
        }

        String savedRequestUrl = getURLWithQuery(request);
        // Leaves out the shiro-cas callback path, both bare and with a query, so a callback
        // request never overwrites the saved "service" URL of the page that was asked for.
        if (StringUtils.hasLength(savedRequestUrl) && !savedRequestUrl.endsWith("/shiro-cas") &&
                savedRequestUrl.indexOf("/shiro-cas?") < 0)
            request.getSession().setAttribute("service", savedRequestUrl);

        return apikey;
    }

    public static void setSaveRequest(HttpServletRequest request) {
        String seckey = getHeaderOnly(request, "seckey");
        // Header credentials go into the session only when the firm context of the URI names a
        // known organization, and apikey is stored only together with seckey.
        if (StringUtils.hasLength(seckey)) {
            // Org by firm context
            String context = analysisFirmContext(request);
            if (OrganizationManager.INSTANCE.getOrganItem(context) != null) {
                request.getSession().setAttribute("seckey", seckey);
                // Get apikey from header
                String apikey = getHeaderOnly(request, "apikey");
                if (StringUtils.hasLength(apikey))
                    request.getSession().setAttribute("apikey", apikey);
            }
        }
        // save the service path
        String service = HttpRequestUtil.getURLWithQuery(request);
        // Saves the same "service" URL as getSaveRequest does, with the same exclusion of the
        // shiro-cas callback.
        if (StringUtils.hasLength(service) && !service.endsWith("/shiro-cas") &&
                service.indexOf("/shiro-cas?") < 0)
            request.getSession().setAttribute("service", service);
    }

    public static String getHeaderOnly(HttpServletRequest req, String headerKey){
        return req.getHeader(headerKey);
    }

    public static String getHeaderOrParam(HttpServletRequest req, String headerKey){
        // Looks in this order: the header, then an encrypted "secrd" parameter, then a plain
        // parameter, then a request attribute. When "secrd" exists, only the decrypted map is
        // searched, with no fallback to plain parameters.
        String val = getHeaderOnly(req, headerKey);
        if(!StringUtils.hasLength(val)){
                String crdi = req.getParameter("secrd");
                log.debug("getHeaderOrParam {} has value : {}", "secrd", crdi);
                if(StringUtils.hasLength(crdi)) {
                    String queryString = TrippleDesManager.INSTANCE.secure().decrypt(req, crdi);
                    log.debug("Secured parameter decrypted");
                    Map params = QueryStringParser.queryToMap(queryString);
                    // A decrypted query that parses to no parameters gives "" at once, without
                    // looking at plain parameters.
                    if(CollectionUtils.isEmpty(params)){
                        log.debug("Empty parameter!");
                        return "";
                    }

                    val = XParamUtils.getString(params.get(headerKey));
                    log.debug("Key name {} has found {}", headerKey, StringUtils.hasLength(val));
                }
                else {
                    val = req.getParameter(headerKey);
                    if(!StringUtils.hasLength(val))
                        val = XParamUtils.getString(req.getAttribute(headerKey));

                    log.debug("getHeaderOrParam {} has value : {}", headerKey, StringUtils.hasLength(val));
                }
        }
        else {

            log.debug("getHeaderOrParam {} has value : {}", headerKey, StringUtils.hasLength(val));
        }
        return val;
    }

    public static Map<String, String> headerAttributes(HttpServletRequest request){
        return headerAttributes(request, null);
    }

    /**
     * Exclusions are compared with the lower-cased header name, so they must be given in lower
     * case; an exclusion written as "Cookie" never matches. Each header keeps only the value
     * returned by getHeader.
     */
    public static Map<String, String> headerAttributes(HttpServletRequest request, String [] excegutedKeys){
        List<String> filtered = new ArrayList<>();
        if(excegutedKeys != null && excegutedKeys.length > 0){
            filtered.addAll(org.apache.shiro.util.CollectionUtils.asList(excegutedKeys));
        }
        Map<String, String> retVal = new HashMap<String, String>();
        Enumeration<String> headers = request.getHeaderNames();
        while (headers.hasMoreElements()){
            String attr = headers.nextElement();
            if(!filtered.contains(attr.toLowerCase())){
                retVal.put(attr, request.getHeader(attr));
            }
        }
        return retVal;
    }

    public static HttpSession getSession(HttpServletRequest request){
        // Passes false, so this returns null instead of creating a session.
        return request.getSession(false);
    }

    public static PageDTO matchedPage(HttpServletRequest req, String pageUri, WebRequestScope context){
        // Only URIs ending with the configured page extension are matched; anything else gives
        // null without a pattern lookup.
        if(!StringUtils.hasLength(pageUri) || !pageUri.endsWith(XUriManager.INSTANCE.getExtension()))
            return null;

        PageDTO pageDTO = PagePatternManager.INSTANCE.pattern().matchPattern(pageUri, context);
        if(pageDTO != null) {
            // Caches the match in "__pageid" so that later calls to the two-argument matchedPage
            // on the same request skip the pattern lookup.
            req.setAttribute("__pageid", pageDTO);
        }
        return pageDTO;
    }

    public static PageDTO matchedPage(HttpServletRequest req, WebRequestScope scope){
        // A cached page is returned directly. Otherwise the request is wrapped in
        // XSmartPrefixRequestWraper, unless it already is one, only to work out the URI, and the
        // match is cached on the original request.
        Object obj = req.getAttribute("__pageid");
        if(obj == null){
            HttpServletRequest httpServletRequest = req;
            if(!(req instanceof XSmartPrefixRequestWraper)) {
                httpServletRequest = new XSmartPrefixRequestWraper(req, scope);
            }
            return matchedPage(req, PageUtil.getRequestUri(httpServletRequest), scope);
        }
        else
            return (PageDTO) obj;
    }

    // HTTP Session set and get operations
    /**
     * Set the object value to session
     */
    public static <T> void setSession(HttpSession session, String key, T value){
        session.setAttribute(key, value);
    }

    /**
     * Get Object value from session
     */
    public static <T> T getSession(HttpSession session, String key){
        // Unchecked cast: a value of another type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T)session.getAttribute(key);
    }

    /**
     * Set value to session
     */
    public static <T> void setSession(HttpServletRequest request, String key, T value){
        // Writes nothing when the request has no session, because getSession(false) never creates
        // one.
        HttpSession session = request.getSession(false);
        if(session != null){
            setSession(session, key, value);
        }
    }

    /**
     * Get Object value from session
     */
    public static <T> T getSession(HttpServletRequest request, String key){
        // Returns null both when there is no session and when the key is absent.
        HttpSession session = request.getSession(false);
        if(session != null){
            return (T)session.getAttribute(key);
        }
        return null;
    }

    public static boolean isPostMethod(HttpServletRequest request){
        // Case-insensitive, so "post" and "POST" both count; a null request gives false.
        return request != null && request.getMethod().equalsIgnoreCase("post");
    }

    public static boolean isSecure(HttpServletRequest request){
        return request == null ? false : request.isSecure();
    }

    public static String urlEncode(String url) {
        try {
            // Uses form encoding with UTF-8, so spaces become "+". Any failure, including a null
            // input, returns the input unchanged.
            return URLEncoder.encode(url, "UTF-8");
        } catch (Throwable e) {
            return url;
        }
    }

    public static String urlDecode(String content) {
        try {
            // Reverses urlEncode; malformed escapes or a null input return the content unchanged.
            return URLDecoder.decode(content, "UTF-8");
        } catch (Throwable e) {
            return content;
        }
    }

    public static boolean requestEncrypt(String requestMessage, String signature){
        // Recomputes the digest of the message with MessageUtil.md5Hex and compares it with the
        // given signature, case-sensitively; a null signature throws.
        String newSignature = MessageUtil.md5Hex(requestMessage);
        return signature.equals(newSignature);
    }

    public static Object oauthOpenID (String seckey, String apikey,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
    {
        // Runs only when this instance is an OAuth client and the configured clients hold the
        // fixed OpenID entry with exactly two values. In every other case it returns null.
        if(CloudAASService.INSTANCE.cache().isOauthClient()) {
            Map<String, String[]> clients = ConfigureLoader.INSTANCE.ini().getServiceContext().oauthClients();
            if(!CollectionUtils.isEmpty(clients)){
                String[] client = clients.get("openid@inetcloud.vn");
                if(client != null && client.length == 2) {
                    // Init pac4j configure
                    ClientOauthConfig config = new ClientOauthConfig();
                    Config pac4jConfig = config.getConfig("openid@inetcloud.vn",
                            client[0],
                            client[1]);
                    // take client profile
                    J2EContext context = ShiroProfileManager.getJ2EContext("openid@inetcloud.vn",
                            "",
                            request,
                            response);
                    // The seckey and apikey are written to the pac4j session store before perform
                    // runs, so they sit in the same session as the OAuth flow.
                    context.getSessionStore().set(context, "seckey", seckey);
                    context.getSessionStore().set(context, "apikey", apikey);
                    OauthSecurityLogic<Object, J2EContext> oauthSecurityLogic = new OauthSecurityLogic<>();
                    // The success adapter returns the profile id from the "pac4jUserProfiles"
                    // request attribute, or "" when there is no profile.
                    return oauthSecurityLogic.perform(context, pac4jConfig,
                            (ctx, profiles, parameters) -> {
                                // the organization id is taken from the authenticated profile
                                Cloud2Profile profile = (Cloud2Profile) ctx.getRequestAttribute("pac4jUserProfiles");
                                if(profile != null && StringUtils.hasLength(profile.getId())) {
                                    log.debug("Organizaion {} is found!", profile.getId());
                                    return profile.getId();
                                }
                                return "";
                            },
                            (code, ctx) -> {
                                // For status 401 the result is always ""; for other codes the
                                // profile id is returned when one is present.
                                if(401 != code) {
                                    Cloud2Profile profile = (Cloud2Profile) ctx.getRequestAttribute("pac4jUserProfiles");
                                    if(profile != null && StringUtils.hasLength(profile.getId())) {
                                        log.debug("Organizaion {} is found!", profile.getId());
                                        return profile.getId();
                                    }
                                }
                                return "";
                            },
                            "openid@inetcloud.vn", null, null,
                            true);
                }
            }
        }
        return null;
    }

    public static String [] requestOauth(HttpServletRequest request, HttpServletResponse response){

       String seckey =  getHeaderOnly(request, "seckey");

       // With no seckey header the result is null. Otherwise it is {seckey, apikey}, where apikey
       // is the header value and may be null.
       if(StringUtils.hasLength(seckey)){
            String domain = analysisFirmContext(request);
            String apikey = getHeaderOnly(request, "apikey");
            // The header apikey is replaced by the OAuth result only when business mode is on and
            // a client is found for the pair (firm context, apikey). The replacement can be "".
            if(StringUtils.hasLength(apikey) && ConfigureLoader.INSTANCE.ini().getServiceContext().enabledBusiness()){
                String client = ConfigureLoader.INSTANCE.ini().getServiceContext().clientBusiness(domain, apikey);
                if(StringUtils.hasLength(client)){
                    // Passes the resolved client, not the raw header apikey, as the apikey
                    // argument of oauthOpenID.
                    Object openID = oauthOpenID(seckey, client, request, response);
                    if(openID != null) {
                        log.debug("enabledOauth value is changed");
                        apikey = XParamUtils.getString(openID);
                    }
                }
            }
            return new String[]{seckey, apikey};
       }
       return null;
    }

    public static String requestSSOAuthentication(HttpServletRequest request){
        return requestSSOAuthentication(request, "");
    }

    public static String requestSSOAuthentication(HttpServletRequest request, String queryString){
        try {
            Map<String, ?> params = request.getParameterMap();
            // A given query string is decrypted and parsed in place of the request parameters,
            // with no request passed to the decrypt call.
            if(StringUtils.hasLength(queryString)){
                String queryDecrypted = TrippleDesManager.INSTANCE.secure().decrypt(null, queryString);
                log.debug("requestSSOAuthentication message decrypted");
                params = QueryStringParser.queryToMap(queryDecrypted);
            }
            String original = "";

            if(params.containsKey("_original")){
                original = XParamUtils.getString(params.get("_original"));
            }
            else{
                original = getURLDomain(request);
            }

            // Matches the parameters against the caller's remote address, user-agent and origin.
            String [] autKey = RequestSecuredUtil.requestMatched(params,
                    request.getRemoteAddr(),
                    getRequestAgent(request),
                    original);
            // autKey array contains :
            // AuthenKey + auth server domain
            // null if authen key is not matched

            if(autKey != null && autKey.length > 1 && StringUtils.hasLength(autKey[0])){
                // Builds the ticket URL from the two matched values: {"k1","S"} with "_timer" 30
                // gives "S?ticket=k1&timer=30". It is then posted with a null body, and the
                // response text is returned.
                String ticketUrl = autKey[1] + "?ticket=" + autKey[0];
                if(params.containsKey("_timer")){ // add timer to Url if exited for timeout setting
                    ticketUrl += ("&timer=" + XParamUtils.getString(params.get("_timer")));
                }

                log.debug("Request to {} for ticket vatidation", autKey[1]);

                // Send request to Auth Server
                return RestEasy3Util.postJson(ticketUrl, null);
            }
        }
        catch (Throwable e){
            // any failure means the request is not authenticated
        }

        // Reached when the key is not matched or anything above throws; "" then means not
        // authenticated.
        return "";
    }

}
