/*
 * Gathers the web layer's shared constants in one interface: result-type names, role names,
 * request and session attribute keys, request parameter names, fully qualified class and package
 * names, file extensions, folder names and default prefixes. It holds no state and no methods.
 * Every field is a compile-time constant, so the compiler copies each value into every class that
 * reads it. A changed value therefore takes effect only after those classes are recompiled.
 */
package com.inet.xportal.web;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written below change nothing, and no value can be reassigned at run time.
 */
public interface WebConstant {
    /**
     * Result-type names, one per output format. All fifteen values differ from each other. Several
     * share a leading "json" or "stream" word, so a test on that prefix alone would match more
     * than one of them.
     */
    public final static String ACTION_XSTREAM_JSON_RESULT = "json-xstream";
    public final static String ACTION_STRING_JSON_RESULT = "json-string";    
    public final static String ACTION_JSON_RESULT = "json";
    public final static String ACTION_XSTREAM_RESULT = "stream";
    public final static String ACTION_XSTREAM_CACHE_RESULT = "stream-cache";
    public final static String ACTION_RSS_RESULT = "rss";
    public final static String ACTION_XML_RESULT = "xml";
    public final static String ACTION_XSTREAM_HTTP_RESULT = "stream-http";
    public final static String ACTION_MOBILE_RESULT = "json-mobile";
    public final static String ACTION_FLUTTER_RESULT = "json-flutter";
    public final static String ACTION_XFORM_RESULT = "json-xform";
    public final static String ACTION_DISPATCHER_RESULT = "dispatcher";
    public final static String ACTION_VELOCITY_RESULT = "velocity";
    public final static String ACTION_TILES_RESULT = "tiles";
    public final static String ACTION_REDIRECT_RESULT = "redirect";
    
    /**
     * Names of parent configurations that others extend, kept apart from the result-type names
     * above.
     */
    public final static String BASE_EXTENDS_ACTION = "tiles-default";
    public final static String JSF_EXTENDS_ACTION = "jsf-default";
    public final static String XPORTAL_EXTENDS_ACTION = "xportal";
    
    /**
     * Role names all begin with "$". That is also the whole value of TILES_DATASERVICE_REF, so a
     * check for a leading "$" alone cannot tell a role name from that reference.
     */
    public final static String ROLE_ADMIN = "$firm_admin";
    public final static String ROLE_SUBADMIN = "$sub_admin";    
    public final static String ROLE_USER = "$firm_user";
    public final static String ROLE_DEPLOYER = "$firm_deployer";
    public final static String ROLE_DEPT_ADMIN = "$dept_admin";
    public final static String ROLE_DESIGNER = "$firm_designer";
    public final static String ROLE_COMMUNITY = "$community";
    /**
     * Starts with a slash and sits under WEB-INF, the form of a path resolved against the web
     * application root. Servlet containers do not serve WEB-INF content directly to clients.
     */
    public final static String SITE_DEFAULT_CONFIGURE = "/WEB-INF/icloud.properties";
    
    public final static String ACCOUNT_VERIFICATION_ACTION = "system/account/verify";
    public final static String CHANNEL_NAME = "icloudcluster";
    public final static String MANAGEMENT_CLOUD_SECRET = "mngmcenter";
    
    /**
     * Attribute keys carrying per-request portal data. Each begins with a double underscore, which
     * keeps them apart from the plain request parameter names further down.
     */
    public final static String XPORTAL_DISCOVERY = "__discovery";
    public final static String XPORTAL_PAGE_DATA = "__pageid";
    public final static String XPORTAL_IMAGE_MAXAGE = "__image_max_age";
    public final static String XPORTAL_MODULE_DATA = "__module";
    public final static String XPORTAL_DISPATCH_OBJECT = "__dispatch_object";
    public final static String XPORTAL_LANGUAGE_ID = "__lanagueid";
    public final static String XPORTAL_PAGE_FORWARD = "__forward";
    public final static String XPORTAL_REQUEST_ERROR = "__request_error";
    public final static String XPORTAL_REQUEST_PREFIX = "__request_prefix";
    public final static String XPORTAL_REQUEST_ORGID = "__request_orgid";
    public final static String XPORTAL_PROCESS_TIME = "__process_time";
    public final static String XPORTAL_REQUEST_COUNT = "__request_count";
    public final static String XPORTAL_QUERYSTRING = "__querystring";
    public final static String XPORTAL_RESTFUL_ORGANIZATION = "__restful_organid";
    
    /**
     * Keys for the RESTful client context, grouped by the shared "__restful_" prefix.
     */
    public final static String XPORTAL_RESTFUL_FIRMPREFIX = "__restful_firmprefix";
    public final static String XPORTAL_RESTFUL_RESTRICTION = "__restful_restriction";
    public final static String XPORTAL_RESTFUL_CLIENT = "__restful_clientid";
    public final static String XPORTAL_RESTFUL_SECRETKEY = "__restful_secretkey";
    public final static String XPORTAL_RESTFUL_APIKEY = "__restful_apikey";
    public final static String XPORTAL_RESTFUL_OPENAPI = "__restful_openapi";
    
    public final static String XPORTAL_DENIED_ACCESS = "__denied_access";
    public final static String XPORTAL_SITE_PREFIX = "__sitePrefix";
    public final static String XPORTAL_INLINE_DATA = "__inline";
    public final static String XPORTAL_DEVICE_ATTRIBUTE = "__device";    
    public final static String XPORTAL_DEVICE_LOCATION = "__location";    
    public final static String XPORTAL_APPLICATION = "__application";
    
    
    /**
     * Plain request parameter names, compared against incoming query or form fields as written,
     * with no prefix.
     */
    public final static String LANGUAGE_REQUEST_PARAMETER = "intl";
    public final static String CSRF_REQUEST_PARAMETER = "csrf";
    public final static String DEFAULT_LANGUAGE_SUPPORTED = "vi";
    /**
     * Unlike its neighbours, this value ends with "=", so it is a query-string fragment: appending
     * "3" gives "version=3", and no separator needs to be added.
     */
    public final static String VERSION_REQUEST_PARAMETER = "version=";
    public final static String QUERYSTRING_SECURED = "secrd";
    /**
     * ".captcha" is a prefix of ".captchaTime", so a prefix match on the first name also catches
     * the second.
     */
    public final static String CAPTCHA_ATTRIBUTE_NAME = ".captcha";
    public final static String CAPTCHA_ATTRIBUTE_TIME = ".captchaTime";
    /**
     * Same value as REDIRECT_URL below, so both names read and write the same key.
     */
    public final static String LOGIN_REDIRECT_URL = "redirectURL";
    public final static String LOGIN_FORM_PAGE = "LOGIN_FORM_PAGE";
    
    public final static String CAS_SERVICE_PREFIX = "shiro-cas";
    public final static String OAUTH_CLIENT_FORWARD = "forward";
    public final static String OAUTH_APIKEY_PARAMETER = "apikey";
    public final static String OAUTH_SECRETKEY_PARAMETER = "seckey";  
    public final static String CMMD_REQUEST_PARAMETER = "cmd";       
    public final static String DESIGN_PAGEID_PARAMETER = "dsgpage";    
    public final static String CAS_SERVICE_PARAMETER = "service";
    public final static String CAS_ORG_PARAMETER = "orgname";
    public final static String CAS_DOMAIN_PARAMETER = "domain";
    /**
     * The parameter "ajax" and the attribute key "__ajax" are different strings, so one cannot be
     * looked up under the other's name.
     */
    public final static String AJAX_REQUEST_PARAMETER = "ajax";
    public final static String AJAX_REQUEST_SIGNAL = "__ajax";
        
    public final static String CSRF_SESSION_PARAMETER = "__csrf_prevent";
    
    public final static String BASE_REQUEST_MODEL = "xportal";
    public final static String SYSTEM_PAGE_WIDGET = "defzonewidget";    
    /**
     * Package and class names are kept as plain strings, so the compiler does not check them.
     * Renaming or moving any of these classes or packages means editing the matching value here by
     * hand.
     */
    public final static String DATA_SERVICE_PACKAGE = "com.inet.xportal.web.dataservice";
    public final static String ACTION_MAPPING_PACKAGE = "com.inet.xportal.web.action";
    public final static String PAGE_ACTION_INTERCEPTOR = "com.inet.xportal.web.struts.interceptor.PageViewPrepaper";
    public final static String PAGE_ACTION_BASE = "com.inet.xportal.web.action.AbstractBaseAction";
    public final static String PAGE_MODEL_BASE = "com.inet.xportal.web.model.BaseRequestModel";
    public final static String PICTURE_STREAM_ACTON =  "com.inet.xportal.web.action.PictureStreamAction";
    public final static String FILE_UPLOAD_ACTON =  "com.inet.xportal.web.action.FileUploadAction";
    public final static String FILE_DOWNLOAD_ACTON =  "com.inet.xportal.web.action.FileDownloadAction";
    public final static String RSS_DATA_ACTON = "com.inet.xportal.web.action.AbstractRSSAction";

    /**
     * Provider names written in upper case. Lookups that compare strings exactly will not match a
     * lower-case form.
     */
    public final static String XPORTAL_EMAIL_NOTIFY_PROVIDER = "EMAIL";
    public final static String XPORTAL_REPOSITORY_NOTIFY_PROVIDER = "REPOSITORY";
    public final static String XPORTAL_CATEGORY_DEFAULT = "x-category";
    
    public final static String DATASERVICE_DEFAULT_MODULE = "system";
    public final static String RESOURCE_DEFAULT_MODULE = "_##";
    public final static String MODULE_PROFILE_EXTENSION = ".profile";
    public final static String MODULE_DEFAULT_ICON = "deflogo.gif";
    public final static String MARKETPLACE_ATTRIBUTE = "marketplace";
    /**
     * Ends with "#", so a referenced name is appended directly: "REF#" + "key" gives "REF#key".
     */
    public final static String SYSTEM_PARAM_REF = "REF#";
    
    public final static String TILES_DATASERVICE_REF = "$";
    public final static String XPORTAL_JSON_LOCATION = "$$$__";
    /**
     * Read as a regular expression, "[0-9]*" allows zero or more digits, so both
     * "/analytics/42/ixmagic.iws" and "/analytics//ixmagic.iws" match. The unescaped "." matches
     * any single character.
     */
    public final static String ANALYTICS_PATTERN_NAME = "/analytics/[0-9]*/ixmagic.iws";
    /**
     * Prefix for generated window ids, for example "ixp-" + "12" gives "ixp-12".
     */
    public final static String XPORTAL_WINDOWID_PREFIX ="ixp-";
    public final static String XPORTAL_RESOURCE_BUNDLE = "icloudplatform-message";
    /**
     * Each extension already carries its leading dot, so "index" + ".iws" gives "index.iws";
     * adding another dot would double it.
     */
    public final static String TEMPLATE_EXTENSTION_NAME = ".ipt";
    public final static String STRUTS_EXTENSTION_NAME = ".iws";
    public final static String CSS_EXTENSTION_NAME = ".css";
    public final static String LESS_EXTENSTION_NAME = ".less";
    public final static String JS_EXTENSTION_NAME = ".js";
    public final static String CACHE_EXTENSTION_NAME = ".cache";  
    public final static String MESSAGE_EXTENSTION_NAME = ".properties";    
    public final static String STATIC_CONTENT_ACTION = "static";

    /**
     * Unlike SITE_DEFAULT_CONFIGURE, these path pieces have no slashes, so callers join them with
     * separators themselves.
     */
    public final static String PORTAL_WEB_PATH = "WEB-INF";
    public final static String PORTAL_WEB_CLASSES_PATH = "classes";
    
    /**
     * Single folder names without slashes, combined into paths by callers.
     */
    public final static String XPORTAL_PAGE_FOLDER = "page";
    public final static String XPORTAL_WIDGET_FOLDER = "widget";
    public final static String XPORTAL_APPLICATION_FOLDER = "application";
    public final static String XPORTAL_FONT_FOLDER = "font";
    public final static String XPORTAL_THEME_FOLDER = "theme";
    public final static String XPORTAL_IMAGE_FOLDER = "images";
    public final static String XPORTAL_MODULE_FOLDER = "module";
    public final static String XPORTAL_HTML_FOLDER = "html";
    public final static String XPORTAL_JAVASCRIPT_FOLDER = "js";
    public final static String XPORTAL_SITE_FOLDER = "site";    
    public final static String XPORTAL_DOCTMP_FOLDER = "doctmp";    
    public final static String XPORTAL_ERROR_FOLDER = "errors";
    public final static String XPORTAL_LESS_FOLDER = "less";
    public final static String XPORTAL_DOCUMENT_FOLDER = "documents";
    public final static String XPORTAL_THEME_DATASVC = "themes";
    public final static String XPORTAL_CONTEXT_DATASVC = "ctx";
    
    public final static String XPORTAL_CUSTOM_FOLDER = "custom";   
    public final static String XPORTAL_PUBLISHED_FOLDER = "published";
    public final static String XPORTAL_CACHE_FOLDER = "cache";
    /**
     * Equals XPORTAL_PAGE_FOLDER joined to "index" with a slash, so renaming that folder leaves
     * this default path unchanged unless it is edited too.
     */
    public final static String XPORTAL_HOMEPAGE_DEFAULT = "page/index";
    
    public final static String SAMPLE_DESIGN_PATH = "samples";
    
    /**
     * Default prefixes for the site, REST and firm parts of a URL, given without slashes.
     */
    public final static String SITE_DEFAULT_PREFIX = "xsite";
    /**
     * A fixed identifier written into the code, not generated, so every default-site reference
     * gets this same value.
     */
    public final static String SITE_DEFAULT_SITEID = "100272-0000-222-333-210879";    
    public final static String RESTEASY_DEFAULT_PREFIX = "restapi";
    public final static String FIRM_DEFAULT_PREFIX = "smartcloud";
    
    public final static String HOME_DEFAULT_FORWARD = "HomepageForward";
    public final static String APPLICATION_PAGE_SHORTCUT = "page_shortcut";
    public final static String XPORTAL_PAGE_DESIGN = "PAGE_DESIGN";    
    /**
     * The only int constant here; every other field is a String.
     */
    public final static int IMAGE_OPTIMIZE_SIZE = 32;
    
    public final static String WINDOW_VIEW = "windowview";
    /**
     * Shares the value "redirectURL" with LOGIN_REDIRECT_URL, so either name refers to one key.
     */
    public final static String REDIRECT_URL = "redirectURL";
    public final static String REDIRECT_PARAM = "redirectParam";
    
}
