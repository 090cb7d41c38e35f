/*
 * Gives page templates one per-request object that answers questions about the current site, firm,
 * language, user, dates and visitor location, and builds the URLs that pages emit. The constructor
 * captures the request inputs once, resolves the site from SiteManager's cache and defaults the
 * firm prefix; the other methods read those fields together with global singletons such as
 * ConfigureLoader and WebContext. URL building is layered: page and xpage resolve a page name and
 * fall back to action or xaction when PageUtil answers "#", xaction inserts the mutable page
 * pattern and falls back to action when it is empty, and the service-aware variants end in
 * actionBuilder. When configuration enables CSRF protection, the session's token is appended as
 * the csrf parameter, and many finished URLs pass through HttpRequestUtil.queryStringSecured with
 * the current request.
 */
package com.inet.xportal.web.data;

import com.inet.base.util.DateUtils;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.util.ExpressionUtil;
import com.inet.xportal.web.util.HTMLEntities;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.ImageScaleUtil;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.maxmind.geoip.Location;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class ContextDTO {

    /**
     * Group 1 is the parameter name, group 2 the literal "{n}." index marker and group 3 a
     * single-word property; because matched uses find(), the match need not cover the whole
     * string, so "id={0}.owner.uuid" yields property "owner" and the rest is ignored.
     */
    private final static Pattern paramPattern = Pattern.compile("(\\w+)\\s*\\=\\s*(\\{\\d+\\}\\.)(\\w+)", Pattern.CASE_INSENSITIVE);

    private final SiteDTO site;
    private final String firmPrefix;
    private final String language;
    private final String application;
    private final PageDTO pageDTO;
    private final String path;
    private final String host;
    private final Browser browser;
    private final AbstractBaseAction action;
    private final HttpServletRequest req;
    private final Map<String, Object> params;
    /**
     * Global variables handed to the constructor, converted once to JSON and read back by
     * global(String).
     */
    private final JSONObject variable;
    /**
     * The only field that can change after construction; xaction inserts it into URLs and treats
     * an empty value as "no pattern".
     */
    private String pattern;
    private final Location location;

    // Splits "name={n}.property" into {name, "{n}.", property}
    private String[] matched(String param) {
        // A param with no "name={n}.property" shape gives null here, and actionBuilder then treats
        // it as a plain key=value parameter.
        Matcher matcher = paramPattern.matcher(param);
        if (matcher.find()) {
            return new String[]{matcher.group(1), matcher.group(2), matcher.group(3)};
        }
        return null;
    }

    /**
     * sideUUID selects the site, params are the request parameters read by value, uri and
     * getQueryString, and variable becomes the map behind global.
     */
    public ContextDTO(AbstractBaseAction action, Location location, Browser browser, String host, String path, String sideUUID, String firmPrefix, String language, String application, PageDTO pageDTO, Map<String, Object> params, Map<String, Object> variable) {
        super();
        this.action = action;
        // With no action there is no request, so req stays null and every later call that passes
        // req on (session id, CSRF token, login URL, queryStringSecured) receives null.
        this.req = action != null ? this.action.getHttpServletRequest() : null;
        this.location = location;
        this.browser = browser;
        this.path = path;
        this.host = host;
        // mediaRoot, modulePath, theme and resource dereference this site, so they need the cache
        // lookup by UUID to have found an entry.
        site = SiteManager.INSTANCE.cache().getItem(sideUUID);
        // A null or empty firm prefix becomes "smartcloud", the same value getPrefix returns for
        // non-multitenant requests.
        this.firmPrefix = StringUtils.hasLength(firmPrefix) ? firmPrefix : "smartcloud";
        this.language = language;
        this.application = application;
        this.pageDTO = pageDTO;
        this.params = params;
        // Without a page the pattern starts as the empty string, which makes xaction build the
        // same URLs as action.
        pattern = (pageDTO == null ? "" : pageDTO.getPagePattern());
        this.variable = JSONUtils.JSONBuilder(variable);
    }
    
    public Object global(String name){
        // Names that are not present give null.
        if(this.variable.containsKey(name) || this.variable.has(name)){
            return this.variable.get(name);
        }
        return null;
    }
    
    public boolean hasRole(String roles){
        // The ternary binds after &&, so matchedRoles is consulted only when there is an action
        // and a non-empty role string; any other case answers false.
        return this.action != null && StringUtils.hasLength(roles) ? this.action.matchedRoles(roles) : false;
    }

    /**
     * @param folder
     * @return the js folder <WebContext>/js for "js", otherwise the media folder
     */
    public String mediaRoot(final String folder) {
        // The base is chosen in a fixed order: the configured file server wins over the static
        // server, which wins over the local web context.
        String base;
        if (ConfigureLoader.INSTANCE.fileserver()) {
            base = ConfigureLoader.INSTANCE.fileserverPath();
        } else if (WebContext.INSTANCE.cache().staticServer()) {
            base = ConfigureLoader.INSTANCE.getStaticPrefix();
        } else {
            base = WebContext.INSTANCE.cache().getWebContext();
        }
        // The js folder, matched in any letter case, sits directly under whichever base was
        // chosen, with no site segment.
        if ("js".equalsIgnoreCase(folder)) {
            return FileUtil.pathBuilder(base, "js");
        }
        // External servers keep folders directly under their base; only the local web context
        // nests them, so folder "images" with site UUID U is built from the segments base, "site",
        // U and "images".
        if (ConfigureLoader.INSTANCE.fileserver() || WebContext.INSTANCE.cache().staticServer()) {
            return FileUtil.pathBuilder(base, folder);
        }
        return FileUtil.pathBuilder(base, "site", site.getUuid(), folder);
    }

    /**
     * @param folder
     * @param file
     * @return the file inside the media folder
     */
    public String mediaRoot(final String folder, final String file) {
        // With a null or empty folder the file argument is dropped and the result is just what
        // mediaRoot returns for that folder.
        if (!StringUtils.hasLength(folder)) {
            return mediaRoot(folder);
        } else {
            return PageUtil.uriBuilder(mediaRoot(folder), file);
        }
    }

    public String fileserver() {
        // Same order as mediaRoot; the empty string means neither server is configured, and
        // fileserver(String, String...) relies on that.
        if (ConfigureLoader.INSTANCE.fileserver()) {
            return ConfigureLoader.INSTANCE.fileserverPath();
        } else if (WebContext.INSTANCE.cache().staticServer()) {
            return ConfigureLoader.INSTANCE.getStaticPrefix();
        }
        return "";
    }
    
    public String webcontext(){
        return WebContext.INSTANCE.cache().getWebContext();
    }
    
    public String hostAddress(){
        return WebContext.INSTANCE.hostAddress();
    }
    
    public String modulePath(){
        return this.modulePath("");
    }
    
    
    public String modulePath(String append){
        // The web context is joined with the site's base from getBase("/").
        String uriBuilder = PageUtil.uriBuilder(WebContext.INSTANCE.cache().getWebContext(), this.site.getBase("/"));
        // append is concatenated directly after the joined base and followed by "/", without going
        // through uriBuilder.
        if (StringUtils.hasLength(append)) {
            return uriBuilder + append + "/";
        }
        return uriBuilder;
    }

    public String fileserver(String path, final String... fileserver) {
        String fileServer = fileserver();
        // Without any external server the call becomes xaction(path, ...), and the same varargs
        // are then read as key=value parameters.
        if (!StringUtils.hasLength(fileServer)) {
            return xaction(path, fileserver);
        } else {
            // Only the first vararg is consulted, as a name for a files matrix in configuration.
            if (fileserver != null && fileserver.length > 0) {
                String matrix = ConfigureLoader.INSTANCE.filesMatrix(fileserver[0]);
                if (!StringUtils.hasLength(matrix)) {
                    return PageUtil.uriBuilder(fileServer, path);
                }
                // With a matrix configured for that name, the path is split by ImageScaleUtil and
                // the matrix file name built from its parts is returned as is.
                String[] fileName = ImageScaleUtil.pathFilePattern(path);
                String matrixFileName = ImageScaleUtil.matrixName(fileName, matrix);
                return matrixFileName;
            }
            return PageUtil.uriBuilder(fileServer, path);
        }
    }

    /**
     *
     * @return a secured token
     */
    public String securedToken() {
        // The token is the session ID that the configured cluster handler reports for this
        // request.
        return ConfigureLoader.INSTANCE.ini().getHdlCluster().getSessionID(req);
    }

    /**
     * @return The extension that is being used for this request
     */
    public String extension() {
        return XUriManager.INSTANCE.getExtension();
    }
    
    public boolean localStatic(){
        return WebContext.INSTANCE.cache().localStatic();
    }

    /**
     * @return the pattern
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * @param pattern the pattern to set
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     *
     * @return site information
     * @see SiteDTO
     */
    public SiteDTO getSite() {
        return site;
    }
    
    public OrganizationDTO organization(){
        return OrganizationManager.INSTANCE.getOrganItem(getFirmPrefix());
    }
    
    public Object firmProfile(){
        return this.action.getFirmProfile();
    }

    /**
     *
     * @return the firm prefix, smartcloud by default
     */
    public String getFirmPrefix() {
        return firmPrefix;
    }

    /**
     *
     * @return the language, e.g. en or vi
     */
    public String getLanguage() {
        return language;
    }

    /**
     *
     * @return the application name
     */
    public String getApplication() {
        return application;
    }
    
    /**
     * @return the CSRF prevention token of the session
     */
    public String getCSRFToken(){
        // Read from the session attribute "__csrf_prevent"; the URL builders append it only when
        // it is non-empty.
        return (String)HttpRequestUtil.getSession(req, "__csrf_prevent");
    }
    
    public String getCSRFParam(){
        // The URL builders test caller params against the literal "csrf" to avoid adding a second
        // token, so this name has to stay equal to that literal.
        return "csrf";
    }

    public String theme(String name) {
        // CSS items are looked up by name within this site; an unknown name gives null instead of
        // a URL.
        CSSItemDTO item = CSSManager.INSTANCE.getByName(name, site.getUuid());
        if (item == null) {
            return null;
        }
        return PageUtil.uriBuilder(path, site.getPrefix(), site.getUuid(), item.getWebfile());
    }

    public String getPath() {
        return path;
    }

    public String getHost() {
        return host;
    }

    /**
     * Get Login Relative url
     */
    public String getLoginUrl() {
        // When the request carries a CAS domain the login redirect is built for that domain;
        // otherwise the default redirect is used.
        String domain = HttpRequestUtil.getCASDomain(req);
        if (StringUtils.hasLength(domain)) {
            return CloudSecurityContext.redirectBuilder(domain);
        }
        return CloudSecurityContext.redirectBuilder();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public PageDTO getPageDTO() {
        return pageDTO;
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * @see SecurityUtil#avataUrl()
     */
    public String avataUrl() {
        return SecurityUtil.avataUrl();
    }

    /**
     * @see SecurityUtil#getAlias()
     */
    public String alias() {
        return SecurityUtil.getAlias();
    }

    /**
     * @see SecurityUtil#getAlias()
     */
    public String getUsername() {
        // Returns the alias, as alias() does; usercode returns the principal instead.
        return SecurityUtil.getAlias();
    }

    public String usercode() {
        return SecurityUtil.getPrincipal();
    }

    public boolean externalUser() {
        return SecurityUtil.externalUser();
    }

    /**
     * @see HTMLEntities#htmlAngleBrackets(java.lang.String)
     */
    public String amp(String value) {
        // Null and empty values pass through unchanged; otherwise ampersands are encoded first and
        // angle brackets then encoded on that result.
        return StringUtils.hasLength(value) ? HTMLEntities.htmlAngleBrackets(HTMLEntities.htmlAmpersand(value)) : value;
    }

    /**
     * @see HTMLEntities#unhtmlAngleBrackets(java.lang.String)
     */
    public String unamp(String value) {
        // Null and empty values pass through unchanged; ampersand entities are decoded before
        // angle-bracket entities.
        return StringUtils.hasLength(value) ? HTMLEntities.unhtmlAngleBrackets(HTMLEntities.unhtmlAmpersand(value)) : value;
    }

    public String escape(String uri) {
        // Null and empty input is returned as given rather than handed to HTMLEntities.
        if (StringUtils.hasLength(uri)) {
            return HTMLEntities.escape(uri);
        }
        return uri;
    }

    public String unescape(String text) {
        // Null and empty input is returned as given rather than handed to HTMLEntities.
        if (StringUtils.hasLength(text)) {
            return HTMLEntities.unescape(text);
        }
        return text;
    }

    public String path() {
        return path;
    }

    public int month() {
        return month(new Date());
    }

    public int month(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so month, year and day
        // follow the server's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from zero, so the +1 makes January 1 and December 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int year() {
        return year(new Date());
    }

    public int year(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public int day() {
        return day(new Date());
    }
    
    public String hhmm(long dateTime){
        // "hh" is the 12-hour clock and "aa" the AM/PM marker, so 14:05 is written with hour 02
        // and a PM marker.
        return this.date(dateTime, "hh:mm aa");
    }
    
    public String date(String isoString){
        try {
            // The pattern carries no zone, so the text is read in the default zone; parse(String)
            // reads from the start and ignores trailing text, so fractional seconds or a zone
            // suffix after the seconds are dropped, and the date is then formatted by language
            // through date(Date).
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return this.date(format.parse(isoString));
        } catch (ParseException ex) {
        }
        return "";
    }
    
    public String date(String phrase, String pattern){
        try {
            // Catching Throwable also turns an invalid pattern or a null phrase into the empty
            // string.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return this.date(format.parse(phrase));
        } catch (Throwable ex) {
        }
        return "";
    }

    public String date(Date now) {
        // now must not be null; the language-dependent pattern is chosen by date(long).
        return this.date(now.getTime());
    }
    
    public String date(Date dateTime, String pattern) {
        return this.date(dateTime.getTime(), pattern);
    }

    public String date(long dateTime) {
        // Vietnamese gets day-first order and every other language month-first, so the third day
        // of the fifth month starts "03/05" in vi and "05/03" elsewhere.
        if("vi".equalsIgnoreCase(this.getLanguage())){
            return this.date(dateTime, "dd/MM/yyyy");
        }
        return this.date(dateTime, "MM/dd/yyyy");
    }
    public String date(Long dateTime) {
        // A null Long fails on unboxing with a NullPointerException.
        return this.date(dateTime.longValue());
    }
    
    public String date(Double dateTime) {
        // longValue truncates toward zero, so 1500.9 becomes 1500 milliseconds.
        return this.date(dateTime.longValue());
    }
    
    public String date(long dateTime, String pattern) {
        return DateUtils.format(new Date(dateTime), pattern);
    }
    
    /**
     * The fraction is dropped as in date(Double) before the explicit pattern is applied.
     */
    public String date(Double dateTime, String pattern){
        return this.date(dateTime.longValue(), pattern);
    }
    
    
    
    public int day(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_MONTH counts from 1, in the default time zone.
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * Each precision overload hands its number to the matching XParamUtils.precision.
     */
    public String precision(Float number){
        return XParamUtils.precision(number);
    }
    
    public String precision(Double number){
        return XParamUtils.precision(number);
    }
    
    public String precision(BigDecimal number){
        return XParamUtils.precision(number);
    }
    
    public String precision(String number){
        return XParamUtils.precision(number);
    }

    public String dayOfWeek() {
        return this.dayOfWeek(new Date());
    }

    public String dayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The result is a message key rather than a day name, so the template must translate it;
        // any value other than Monday to Saturday falls through to the Sunday key.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.MONDAY) {
            return "calendar.dayofweek.monday";
        } else if (dayOfWeek == Calendar.TUESDAY) {
            return "calendar.dayofweek.tuesday";
        } else if (dayOfWeek == Calendar.WEDNESDAY) {
            return "calendar.dayofweek.wednesday";
        } else if (dayOfWeek == Calendar.THURSDAY) {
            return "calendar.dayofweek.thursday";
        } else if (dayOfWeek == Calendar.FRIDAY) {
            return "calendar.dayofweek.friday";
        } else if (dayOfWeek == Calendar.SATURDAY) {
            return "calendar.dayofweek.saturday";
        }
        return "calendar.dayofweek.sunday";
    }

    public long todayX() {
        return todayX(new Date());
    }

    public String today() {
        return today(new Date());
    }

    public long todayX(Date date) {
        // Milliseconds since the epoch of the given date.
        return date.getTime();
    }

    public String today(Date date) {
        // Unlike date(long), today always uses day-first order whatever the language.
        return DateUtils.format(date, "dd/MM/yyyy");
    }
    
    public String today(long millis){
        return DateUtils.format(millis, "dd/MM/yyyy");
    }
    
    // Time zone offset in whole hours, with sign
    public String GMT(){
        Calendar cal = new GregorianCalendar();
        
        // ZONE_OFFSET is the raw offset without daylight saving, and the conversion truncates
        // toward zero, so +05:30 gives 5 and -03:30 gives -3.
        long l = TimeUnit.HOURS.convert(cal.get(Calendar.ZONE_OFFSET), TimeUnit.MILLISECONDS);
        // Only a positive count gets "+"; zero and negative counts are written as "-" plus the
        // absolute value, so an offset of 0 reads "-0" and -3 reads "-3".
        if(l > 0){
            return "+" + l;
        }
        return "-" + Math.abs(l);
    }

    public Object value(String name) {
        // Reads the named request parameter from the params map through XParamUtils.getString.
        return XParamUtils.getString(name, params);
    }
    
    public long version() {
        return WebContext.INSTANCE.cache().getVersion();
    }

    public boolean valueEqual(String name, Object value) {
        // When both sides are null the answer is true; a null parameter with a non-null value
        // gives false, and otherwise paramValue.equals(value) decides, so the types must agree.
        Object paramValue = value(name);
        if (paramValue == null && value == null) {
            return value == null;
        }
        return paramValue != null && paramValue.equals(value);
    }

    public String action(List<Object> services, final String... params) {
        return this.action(false, services, params);
    }

    public String action(boolean useFirm, List<Object> services, final String... params) {
        // Uses the current page's URI, so these overloads need a ContextDTO built with a PageDTO.
        return this.action(this.pageDTO.getUri(), useFirm, services, params);
    }

    /**
     * Builds the action URI, resolving <code>name={n}.property</code> params against the services
     */
    public String action(String uri, List<Object> services, final String... params) {
        return this.action(uri, false, services, params);
    }

    /**
     * Builds the action URI, resolving <code>name={n}.property</code> params against the services
     */
    public String action(String uri, boolean useFirm, List<Object> services, final String... params) {
        // "#" comes back untouched, before any prefix or extension is added.
        if ("#".equals(uri)) {
            return uri;
        }
        // With no services there is nothing to evaluate, so the plain key=value form is used.
        if (CollectionUtils.isEmpty(services)) {
            return this.action(uri, useFirm, params);
        }
        // The URL joins the context path, the firm prefix and the URI with the request extension
        // appended, e.g. "save" with extension ".do" ends in "save.do".
        String url = PageUtil.uriBuilder(path, this.getPrefix(useFirm), uri + XUriManager.INSTANCE.getExtension());
        return actionBuilder(url, services, params);
    }
    
    /**
     *
     * @param uri
     * @param params format: key=value
     * @return
     */
    public String action(String uri, final String... params) {
        return this.action(uri, false, params);
    }
    
    public String action(String uri, boolean useFirm, final String... params) {
        String url = PageUtil.uriBuilder(path, this.getPrefix(useFirm), uri + XUriManager.INSTANCE.getExtension());
        // The result comes from uri(url, params), which adds the CSRF token and secures the query
        // string only when params were given.
        return this.uri(url, params);
    }
    
    /**
     *
     * @param uri
     * @param params format: key=value
     * @return
     */
    public String xaction(String uri, final String... params) {
        return this.xaction(uri, false, params);
    }

    public String xaction(String uri, boolean useFirm, final String... params) {
        // Without a page pattern the URL is exactly the one action would build.
        if (!StringUtils.hasLength(this.getPattern())) {
            return this.action(uri, useFirm, params);
        }
        // The page pattern sits between the firm prefix and the URI.
        String url = PageUtil.uriBuilder(path, this.getPrefix(useFirm), this.getPattern(), uri + XUriManager.INSTANCE.getExtension());
        return this.uri(url, params);
    }

    public String xaction(List<Object> services, final String... params) {
        return this.xaction(false, services, params);
    }
    
    public String xaction(boolean useFirm, List<Object> services, final String... params) {
        // Uses the current page's URI, so a PageDTO is required.
        return this.xaction(this.pageDTO.getUri(), useFirm, services, params);
    }

    public String xaction(String uri, List<Object> services, final String... params) {
        return this.xaction(uri, false, services, params);
    }

    public String xaction(String uri, boolean useFirm, List<Object> services, final String... params) {
        // The pattern check runs first, so without a pattern action handles "#" and empty
        // services.
        if (!StringUtils.hasLength(this.getPattern())) {
            return this.action(uri, useFirm, services, params);
        }
        if ("#".equals(uri)) {
            return uri;
        }
        if (CollectionUtils.isEmpty(services)) {
            return this.xaction(uri, useFirm, params);
        }
        String url = PageUtil.uriBuilder(path, this.getPrefix(useFirm), this.getPattern(), uri + XUriManager.INSTANCE.getExtension());
        return actionBuilder(url, services, params);
    }
    
    private String actionBuilder(String url, List<Object> services, final String... params) {
        Map<String, Object> context = new HashMap<String, Object>();
        // Services are exposed to expressions as svc0, svc1 and so on in list order, so "{1}." in
        // a param refers to the second service.
        String expPrefix = "svc";
        for (int i = 0; i < services.size(); i++) {
            context.put(expPrefix + i, services.get(i));
        }
        boolean csrf = false;
        for (String param : params) {
            String[] matched = this.matched(param);
            if (matched != null) {
                // A marker beyond the list, e.g. "{3}." with two services, matches no index and
                // the param adds nothing.
                for (int i = 0; i < services.size(); i++) {
                    if(matched[1].equals("{" + i + "}.")){
                        // With services [order] and param "id={0}.code", "svc0.code" is evaluated
                        // against the context and id=<result> appended; a null result adds
                        // nothing.
                        Object obj = ExpressionUtil.eval(expPrefix + i + "." + matched[2], context);
                        if (obj != null) {
                            url = PageUtil.uriParam(url, matched[0] + "=" + obj);
                        }
                    }
                }
            } else {
                // Only the key before the first "=" is compared, so "csrf=abc" and a bare "csrf"
                // both count as a caller-supplied token.
                if ("csrf".equals(param.split("=")[0])) {
                    csrf = true;
                }
                // Plain params are merged by PageUtil.uriParam together with the request's params
                // map.
                url = PageUtil.uriParam(url, this.getParams(), param);
            }
        }
        // The session token is appended only when the caller passed no csrf param, configuration
        // enables CSRF protection, and the session holds a non-empty token.
        if(!csrf && ConfigureLoader.INSTANCE.csrfattack()){
           String token = this.getCSRFToken();
           if(StringUtils.hasLength(token)){
               url = PageUtil.uriParam(url, this.getCSRFParam() + "=" + token);
           }
        }
        return HttpRequestUtil.queryStringSecured(req, url);
    }

    /**
     * Gets the default page URI
     *
     * @return
     * @see PageUtil#pageURI(java.lang.String, java.lang.String,
     * java.lang.String, com.inet.xportal.web.data.PageDTO)
     */
    public String page() {
        return this.page(false);
    }

    public String page(boolean useFirm) {
        // Built from the current PageDTO; a "#" result is returned without token or securing.
        String uri = PageUtil.pageURI(this.getPrefix(useFirm), "", path, this.pageDTO);
        if ("#".equals(uri)) {
            return uri;
        }
        if(ConfigureLoader.INSTANCE.csrfattack()){
            String token = this.getCSRFToken();
            if(StringUtils.hasLength(token)){
                uri = PageUtil.uriParam(uri, this.getCSRFParam() + "=" + token);
            }
        }
        // This overload always secures the query string with the current request.
        return HttpRequestUtil.queryStringSecured(req, uri);
    }

    /**
     * Gets the page URI
     *
     * @param pageName
     *
     * @return
     */
    public String page(String pageName) {
        // The single-argument form forwards parameters and uses the non-firm prefix.
        return this.page(pageName, true, false);
    }

    public String page(String pageName, boolean forwardParameters) {
        return this.page(pageName, forwardParameters, false);
    }

    public String page(String pageName, boolean forwardParameters, boolean useFirm) {
        String uri = PageUtil.pageURI(this.getPrefix(useFirm), "", path, pageName);
        // When PageUtil cannot build a page URI it gives "#", and the name is treated as an action
        // URI; that path adds no token, since uri(...) adds one only when params are given.
        if ("#".equals(uri)) {
            return this.action(pageName, useFirm);
        }
        if(ConfigureLoader.INSTANCE.csrfattack()){
            String token = this.getCSRFToken();
            if(StringUtils.hasLength(token)){
                uri = PageUtil.uriParam(uri, this.getCSRFParam() + "=" + token);
            }
        }
        // With forwardParameters false the URI is returned unsecured, but still carrying any token
        // added above.
        return forwardParameters ? HttpRequestUtil.queryStringSecured(req, uri) : uri;
    }

    /**
     * Gets the page URI
     *
     * @param pageName
     * @param params format: key=value
     *
     * @return
     */
    public String page(String pageName, final String... params) {
        return this.page(pageName, true, params);
    }

    public String page(String pageName, boolean forwardParameters, final String... params) {
        return this.page(pageName, forwardParameters, false, params);
    }

    public String page(String pageName, boolean forwardParameters, boolean useFirm, final String... params) {
        String uri = PageUtil.pageURI(this.getPrefix(useFirm), "", path, pageName);
        if ("#".equals(uri)) {
            return this.action(pageName, useFirm, params);
        }
        if(ConfigureLoader.INSTANCE.csrfattack()){
            String token = this.getCSRFToken();
            if(StringUtils.hasLength(token)){
                uri = PageUtil.uriParam(uri, this.getCSRFParam() + "=" + token);
            }
        }
        // With no params, uri(...) returns the URI unsecured whatever forwardParameters says.
        return this.uri(uri, forwardParameters, params);
    }
    /**
     * Gets the x page URI
     *
     * @param pageName
     *
     * @return
     */
    public String xpage(String pageName) {
        return this.xpage(pageName, true, false);
    }

    public String xpage(String pageName, boolean forwardParameters) {
        return xpage(pageName, forwardParameters, false);
    }

    public String xpage(String pageName, boolean forwardParameters, boolean useFirm) {
        String uri = PageUtil.pageURI(this.getPrefix(useFirm), "", path, pageName);
        if ("#".equals(uri)) {
            // The fallback goes through xaction, so the page pattern is inserted into the action
            // URL.
            return this.xaction(pageName, useFirm);
        }
        if(ConfigureLoader.INSTANCE.csrfattack()){
            String token = this.getCSRFToken();
            if(StringUtils.hasLength(token)){
                uri = PageUtil.uriParam(uri, this.getCSRFParam() + "=" + token);
            }
        }
        return forwardParameters ? HttpRequestUtil.queryStringSecured(req, uri) : uri;
    }

    /**
     * Gets the page URI
     *
     * @param pageName
     * @param params format: key=value
     *
     * @return
     */
    public String xpage(String pageName, final String... params) {
        return this.xpage(pageName, true, false, params);
    }

    public String xpage(String pageName, boolean forwardParameters, final String... params) {
        return this.xpage(pageName, forwardParameters, false, params);
    }

    public String xpage(String pageName, boolean forwardParameters, boolean useFirm, final String... params) {
        String uri = PageUtil.pageURI(this.getPrefix(useFirm), "", path, pageName);
        if ("#".equals(uri)) {
            return this.xaction(pageName, useFirm, params);
        }
        if(ConfigureLoader.INSTANCE.csrfattack()){
            String token = this.getCSRFToken();
            if(StringUtils.hasLength(token)){
                uri = PageUtil.uriParam(uri, this.getCSRFParam() + "=" + token);
            }
        }
        // Unlike page, the params are merged here with PageUtil.uriParam directly, so securing
        // depends only on forwardParameters.
        uri = PageUtil.uriParam(uri, this.getParams(), params);
        return forwardParameters ? HttpRequestUtil.queryStringSecured(req, uri) : uri;
    }

    /**
     *
     * @param uri
     * @param params
     * @return
     * @see PageUtil#uriParam(java.lang.String, java.util.Map,
     * java.lang.String...)
     */
    public String uri(final String uri, final String... params) {
        return this.uri(uri, true, params);
    }

    /**
     *
     * @param uri
     * @param forwardParameters whether the query string is secured for the request
     * @param params
     * @return
     * @see PageUtil#uriParam(java.lang.String, java.util.Map,
     * java.lang.String...)
     */
    public String uri(final String uri, boolean forwardParameters, final String... params) {
        // Caller params are merged with the request params map first; the CSRF check and securing
        // apply only when at least one param was passed, so with none the merged URL returns as is
        // even when forwardParameters is true.
        String url = PageUtil.uriParam(uri, this.getParams(), params);
        if(params != null && params.length >0){
            boolean csrf = false;
            for (String param : params) {
                // Only the key before the first "=" is compared with "csrf".
                if ("csrf".equals(param.split("=")[0])) {
                    csrf = true;
                }
            }
            if(!csrf && ConfigureLoader.INSTANCE.csrfattack()){
                String token = this.getCSRFToken();
                if(StringUtils.hasLength(token)){
                    url = PageUtil.uriParam(url, this.getCSRFParam() + "=" + token);
                }
            }
            return forwardParameters ? HttpRequestUtil.queryStringSecured(req, url) : url;
        }
        return url;
    }

    /**
     * @param src
     * @return the resource URI on the file server, the static server or the site
     * @see ConfigureLoader#localSiteContent()
     * @see ConfigureLoader#fileserver()
     * @see ConfigureLoader#fileserverPath()
     */
    public String resource(String src) {
        // Whether content is site-local comes from configuration.
        return this.resource(src, ConfigureLoader.INSTANCE.localSiteContent());
    }

    public String resource(String src, boolean localContent) {
        // A null or empty src gives null rather than a bare base URL.
        if (StringUtils.hasLength(src)) {
            String url;
            if (ConfigureLoader.INSTANCE.fileserver()) {
                url = PageUtil.uriBuilder(ConfigureLoader.INSTANCE.fileserverPath(), src);
            } else if (WebContext.INSTANCE.cache().staticServer()) {
                // On the static server site-local content lives under site/<site UUID>, other
                // content directly under the static prefix; the local context path always nests it
                // under the site.
                if (localContent) {
                    url = PageUtil.uriBuilder(ConfigureLoader.INSTANCE.getStaticPrefix(), "site", site.getUuid(), src);
                } else {
                    url = PageUtil.uriBuilder(ConfigureLoader.INSTANCE.getStaticPrefix(), src);
                }
            } else {
                url = PageUtil.uriBuilder(path, "site", site.getUuid(), src);
            }
            return url;
        }
        return null;
    }

    /**
     * @param src
     * @return the web resource URI on the file server, the static server or the context path
     * @see ConfigureLoader#fileserver()
     * @see ConfigureLoader#fileserverPath()
     */
    public String webResource(String src) {
        // Unlike resource, there is no site segment and no empty check; src goes straight into
        // uriBuilder.
        String url;
        if (ConfigureLoader.INSTANCE.fileserver()) {
            url = PageUtil.uriBuilder(ConfigureLoader.INSTANCE.fileserverPath(), src);
        } else if (WebContext.INSTANCE.cache().staticServer()) {
            url = PageUtil.uriBuilder(ConfigureLoader.INSTANCE.getStaticPrefix(), src);
        } else {
            url = PageUtil.uriBuilder(path, src);
        }
        return url;
    }

    /**
     * @see AbstractBaseAction#verifyRedirectPage(java.lang.String)
     */
    public String redirectTo(String pageName) {
        // Needs an action; the page name it verifies gets the request extension appended.
        String className = action.verifyRedirectPage(pageName);
        return className + XUriManager.INSTANCE.getExtension();
    }

    /**
     * @return the queryString
     */
    public String getQueryString() {
        // With no params the result is the empty string with no "?"; otherwise the string starts
        // with "?".
        String query = "";
        if (!CollectionUtils.isEmpty(this.getParams())) {
            query = "?";
            for (String key : getParams().keySet()) {
                // Each value is cast to String, and keys whose value is null or empty are left
                // out.
                String param = (String) value(key);
                if (StringUtils.hasLength(param)) {
                    query = PageUtil.uriParam(query, key + "=" + param);
                }
            }
            // The assembled query is secured with the current request before it is returned.
            query = HttpRequestUtil.queryStringSecured(req, query);
        }
        return query;
    }
    
    public boolean cmpEquals(final String in, final String cmp){
        // Case-insensitive; in must not be null, while a null cmp simply gives false.
        return in.equalsIgnoreCase(cmp);
    }
    
    public boolean cmpEquals(final String[] in, final String cmp){
        // Returns true at the first fragment that matches; an empty array gives false.
        for (String fragment : in) {
            if(cmpEquals(fragment, cmp)){
                return true;
            }
        }
        return false;
    }

    /**
     * @see ContextDTO#getFirmPrefix()
     * @see ContextDTO#getPrefix()
     */
    public boolean notMultitenantRequest() {
        // WebContext's cache decides from the firm prefix whether this request is multitenant.
        return WebContext.INSTANCE.cache().notMultitenantRequest(firmPrefix);
    }

    /**
     * Get prefix of firm
     *
     * @return
     * @see ContextDTO#notMultitenantRequest()
     * @see ContextDTO#getFirmPrefix()
     */
    public String getPrefix() {
        // Non-multitenant requests always use "smartcloud"; others use the firm prefix.
        if (notMultitenantRequest()) {
            return "smartcloud";
        }
        return firmPrefix;
    }

    public String getPrefix(boolean useFirm) {
        if (useFirm) {
            // With useFirm, a firm prefix equal to the web context string is returned as is; every
            // other case ends with what getPrefix() returns.
            if (WebContext.INSTANCE.cache().getWebContext().equals(firmPrefix)) {
                return firmPrefix;
            }
            return this.getPrefix();
        }
        if(notMultitenantRequest()){
            return "smartcloud";
        }
        return this.getPrefix();
    }
    
    public String country(){
        // Without a location, this and the three methods below give the empty string.
        return this.location != null ? this.location.countryCode : "";
    }
    
    public String countryName(){
        return this.location != null ? this.location.countryName : "";
    }
    
    public String region(){
        return this.location != null ? this.location.region : "";
    }
    
    public String city(){
        return this.location != null ? this.location.city : "";
    }

}
