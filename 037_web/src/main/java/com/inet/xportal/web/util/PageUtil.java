package com.inet.xportal.web.util;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.ScriptDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.security.CloudSecurityContext;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;

/**
 * Builds page URIs, URLs and query strings, and registers page security.
 */
public class PageUtil {

    /**
     * The request URI without the context path, e.g. "/app/smartcloud/a.iws" under "/app" gives
     * "/smartcloud/a.iws".
     */
    public static String getRequestUri(HttpServletRequest request) {
        return getRequestUri(request.getRequestURI(), request.getContextPath());
    }

    /**
     * The URI without the leading context path.
     */
    public static String getRequestUri(String uri, String context) {
        if (uri != null && StringUtils.hasLength(context) && uri.startsWith(context)) {
            return uri.substring(context.length());
        }
        return uri;
    }

    /**
     * The first path segment after the context path (the firm or module prefix): "/acme/a.iws"
     * gives "acme"; "" when the path has a single segment.
     */
    public static String getModuleRequestUri(HttpServletRequest request) {
        String uri = getRequestUri(request);
        if (uri == null) {
            return "";
        }
        String path = uri.startsWith("/") ? uri.substring(1) : uri;
        int slash = path.indexOf('/');
        return slash > 0 ? path.substring(0, slash) : "";
    }

    /**
     * The page URI under the context path: "/a.iws" under "/app" gives "/app/a.iws".
     */
    public static String getPageUri(String page, String context) {
        return StringUtils.hasLength(context) ? uriBuilder(context, page) : page;
    }

    /**
     * scheme://host[:port] of the request.
     */
    public static String getHost(HttpServletRequest request) {
        int port = request.getServerPort();
        boolean defaultPort = port <= 0 || ("http".equals(request.getScheme()) && port == 80)
                || ("https".equals(request.getScheme()) && port == 443);
        return request.getScheme() + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
    }

    /**
     * Joins the parts with one "/" between each two, skipping empty parts; the first part's
     * leading and the last part's trailing slash are kept. ("/app", "smartcloud/", "/a.iws") gives
     * "/app/smartcloud/a.iws".
     */
    public static String uriBuilder(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!StringUtils.hasLength(part)) {
                continue;
            }
            if (sb.length() == 0) {
                sb.append(part);
                continue;
            }
            boolean end = sb.charAt(sb.length() - 1) == '/';
            boolean start = part.startsWith("/");
            if (end && start) {
                sb.append(part, 1, part.length());
            } else if (end || start) {
                sb.append(part);
            } else {
                sb.append('/').append(part);
            }
        }
        return sb.toString();
    }

    /**
     * The absolute URL (host of the request) of the joined parts.
     *
     * @deprecated use {@link #uriBuilder(String...)} for a host-relative URI.
     */
    @Deprecated
    public static String uriBuilder(HttpServletRequest request, String... parts) {
        String uri = uriBuilder(parts);
        return getHost(request) + (uri.startsWith("/") ? uri : "/" + uri);
    }

    /**
     * "/prefix/uri" with single slashes: ("shop", "/news.iws") gives "/shop/news.iws", ("",
     * "news.iws") gives "/news.iws".
     */
    public static String makeURI(String prefix, String uri) {
        String p = prefix == null ? "" : prefix;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        String u = uri == null ? "" : uri;
        while (u.startsWith("/")) {
            u = u.substring(1);
        }
        return p.length() > 0 ? "/" + p + "/" + u : "/" + u;
    }

    /**
     * The page path "prefix/uri" (no leading slash), or the uri alone without a prefix.
     */
    public static String pageService(String module, String prefix, String uri) {
        return makeURI(prefix, uri).substring(1);
    }

    /**
     * The URI of the named page of the current site, or "#" when there is no such page.
     */
    public static String pageURI(String prefix, String pattern, String path, String pageName) {
        if (!StringUtils.hasLength(pageName)) {
            return "#";
        }
        return pageURI(prefix, pattern, path, PageManager.INSTANCE.getPageByName(null, pageName));
    }

    /**
     * path/prefix/[pattern/]uri + extension of the page, or "#" without a page.
     */
    public static String pageURI(String prefix, String pattern, String path, PageDTO page) {
        if (page == null) {
            return "#";
        }
        return uriBuilder(path, prefix, pattern, page.getUri() + XUriManager.INSTANCE.getExtension());
    }

    /**
     * True when the URL names its host: "http://h/x", "//h/x".
     */
    public static boolean domainIncluded(String url) {
        return url != null && (url.contains("://") || url.startsWith("//"));
    }

    /**
     * The URL with the host: the domain path, the web context, the prefix and the uri. A uri that
     * already names its host is returned unchanged.
     */
    public static String fullUrl(String uri, String prefix) {
        if (domainIncluded(uri)) {
            return uri;
        }
        String domain = WebContext.INSTANCE.cache().getDomainPath();
        String path = makeURI(WebContext.INSTANCE.cache().getWebContext(), makeURI(prefix, uri));
        return StringUtils.hasLength(domain) ? uriBuilder(domain, path) : path;
    }

    /**
     * Appends "key=value" parameters, given as one comma separated string ("a=1,b=2"), to the
     * URL with "?" or "&". A piece without "=" belongs to the value before it.
     */
    public static String uriParam(String url, String params) {
        if (!StringUtils.hasLength(params)) {
            return url;
        }
        List<String> list = new ArrayList<String>();
        for (String piece : params.split(",")) {
            if (!piece.contains("=") && list.size() > 0) {
                list.set(list.size() - 1, list.get(list.size() - 1) + "," + piece);
            } else {
                list.add(piece);
            }
        }
        String result = url == null ? "" : url;
        for (String param : list) {
            if (result.endsWith("?") || result.endsWith("&")) {
                result += param;
            } else {
                result += (result.contains("?") ? "&" : "?") + param;
            }
        }
        return result;
    }

    /**
     * Appends each parameter: "key=value" as given, a bare "key" with its value from the request
     * parameters (left out when there is none).
     */
    public static String uriParam(String url, Map<String, Object> requestParams, String... params) {
        String result = url;
        if (params != null) {
            for (String param : params) {
                if (!StringUtils.hasLength(param)) {
                    continue;
                }
                if (param.contains("=")) {
                    result = uriParam(result, param);
                } else if (requestParams != null && requestParams.get(param) != null) {
                    result = uriParam(result, param + "=" + XParamUtils.getString(requestParams.get(param)));
                }
            }
        }
        return result;
    }

    /**
     * The name without its last extension: "a/b.css" gives "a/b".
     */
    public static String truncateExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
    }

    /**
     * The resource URL with the deployment version as "v" parameter, so a new deployment is not
     * served from browser caches; unchanged while no version is set.
     */
    public static String builderURLVersion(String url) {
        long version = WebContext.INSTANCE.cache().getVersion();
        if (!StringUtils.hasLength(url) || version <= 0) {
            return url;
        }
        return uriParam(url, "v=" + version);
    }

    /**
     * Registers the Shiro chain "cloud, roles[prefix_role,...]" for the URI; roles are comma
     * separated. OAuth access is decided by the cloud filter on every chain, so the oauth flag
     * adds no chain of its own.
     */
    public static void pageSecurity(String roles, String prefix, String uri, boolean oauth) {
        if (roles == null) {
            return;
        }
        List<String> list = new ArrayList<String>();
        for (String role : roles.split(",")) {
            if (StringUtils.hasLength(role.trim())) {
                list.add(role.trim());
            }
        }
        CloudSecurityContext.INSTANCE.cache().register(uri, prefix, list);
    }

    /**
     * Vietnamese text without its marks: "Đường phố" gives "Duong pho".
     */
    public static String vn2Latin(String text) {
        if (text == null) {
            return null;
        }
        String s = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return s.replace('đ', 'd').replace('Đ', 'D');
    }

    /**
     * The text as a URL part: Vietnamese marks dropped and every run of other characters than
     * letters and digits made one "-": "Đường phố 1" gives "Duong-pho-1".
     */
    public static String urlBuilder(String text) {
        if (text == null) {
            return null;
        }
        return vn2Latin(text).replaceAll("[^A-Za-z0-9]+", "-").replaceAll("^-+|-+$", "");
    }

    /**
     * True when the page already starts with the prefix ("/shop/a.iws" or "shop/a.iws" for
     * "shop"), or when there is no prefix.
     */
    public static boolean prefixExist(String page, String prefix) {
        if (!StringUtils.hasLength(prefix)) {
            return true;
        }
        if (page == null) {
            return false;
        }
        String p = page.startsWith("/") ? page.substring(1) : page;
        String x = prefix.startsWith("/") ? prefix.substring(1) : prefix;
        return p.equals(x) || p.startsWith(x.endsWith("/") ? x : x + "/");
    }

    /**
     * Reads a page reference made by the activity stream's page encoder (Base64 of a JSON object
     * with "windowview", "redirectURL" and "redirectParam"): {windowview, redirectURL,
     * redirectParam map or null}; null when the text is not such a reference.
     */
    public static Object[] page64Decode(String encoded) {
        if (!StringUtils.hasLength(encoded)) {
            return null;
        }
        try {
            JSONObject json = JSONUtils.toJson(Base64.decodeToString(encoded));
            if (json == null || json.isNullObject()) {
                return null;
            }
            return new Object[] {json.optString("windowview", ""), json.optString("redirectURL", ""),
                    json.optJSONObject("redirectParam")};
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * "a=1&b=2" of the parameters, the values URL-encoded; empty values are left out.
     */
    public static String queryStringBuilder(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value == null || !StringUtils.hasLength(value.toString())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(HttpRequestUtil.urlEncode(value.toString()));
            }
        }
        return sb.toString();
    }

    /**
     * The URI of the login form under the web context.
     */
    public static String loginPageBuilder(String webContext) {
        return makeURI(webContext, CloudSecurityContext.INSTANCE.cache().getLoginForm());
    }

    /**
     * The script with its path under the context path and the base of the action's site, or
     * null for a script without a path.
     */
    public static ScriptDTO pathBuilder(AbstractBaseAction action, ScriptDTO script) {
        if (script == null || !StringUtils.hasLength(script.getPath())) {
            return null;
        }
        SiteDTO site = action.getSite();
        String base = WebContext.INSTANCE.cache().getCtxPath() + "/" + (site != null ? site.getBase("/") : "");
        return new ScriptDTO(makeURI(base, script.getPath()), script.getInline());
    }

    /**
     * The CSS item with its web file under the context path and the site base, as the zone styles
     * of StyleDTO are built; null for an item without a web file.
     */
    public static CSSItemDTO pathBuilder(AbstractBaseAction action, SiteDTO site, CSSItemDTO item) {
        if (item == null || !StringUtils.hasLength(item.getWebfile())) {
            return null;
        }
        SiteDTO s = site != null ? site : action.getSite();
        String base = WebContext.INSTANCE.cache().getCtxPath() + "/" + (s != null ? s.getBase("/") : "");
        return new CSSItemDTO(item.getUuid(), item.getName(), item.getModule(), item.getMedia(),
                s != null ? s.getUuid() : item.getSite(), makeURI(base, item.getWebfile()));
    }

    /**
     * The page path a redirect entry names, trimmed ("" for none); the caller adds the extension
     * and the site prefix.
     */
    public static String pathBuilder(String path) {
        return path == null ? "" : path.trim();
    }

    /**
     * Appends "key=value" (value URL-encoded in UTF-8) to the URL with "?" or "&".
     */
    public static String makeQueryString(String url, String key, String value) {
        String param;
        try {
            param = key + "=" + java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            param = key + "=" + value;
        }
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    /**
     * The current domain path (e.g. http://localhost:8080), with the web context appended when
     * withContext.
     */
    public static String fullDomainPath(boolean withContext) {
        String domain = WebContext.INSTANCE.cache().getDomainPath();
        if (!withContext) {
            return domain == null ? "" : domain;
        }
        return uriBuilder(domain, WebContext.INSTANCE.cache().getWebContext());
    }
}
