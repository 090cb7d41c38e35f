/*
 * Helpers for Struts request handling. One tells whether a class descends from the base action
 * class by walking its superclass chain. The others rebuild the request URL with its query string,
 * optionally dropping one parameter and leaving it open at the end for a new value.
 */
package com.inet.xportal.web.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

/**
 * Utils for struts action accelerator.
 *
 */
public class StrutsActionUtil {

    /**
     * Defined action class signal...
     */
    private static final String CALSS_ACTION_SIGNAL = "com.inet.xportal.web.action.AbstractBaseAction";

    public static boolean dispatcherAction(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        boolean tag = false;
        // The walk starts at the superclass, so the base action class itself gives false. Only
        // strict subclasses match, and they are compared by canonical name.
        Class<?> iterClass = clazz.getSuperclass();
        while (iterClass != null) {
            tag |= CALSS_ACTION_SIGNAL.equals(iterClass.getCanonicalName());
            if (tag) {
                return true;
            }
            iterClass = iterClass.getSuperclass();
        }
        return tag;
    }

    public static String buildURI(final HttpServletRequest request) {
        return buildURI(request, request.getRequestURI(), null);
    }

    public static String buildURI(final HttpServletRequest request, final String eparam) {
        return buildURI(request, request.getRequestURI(), eparam);
    }

    /**
     * Example: URI /list with parameters x=1 and page=2 and eparam "page" gives /list?x=1&page= so
     * the caller can append the new value. Names match eparam ignoring case.
     */
    public static String buildURI(final HttpServletRequest request, final String currentURI, final String eparam) {
        String url = currentURI;
        Enumeration<String> names = request.getParameterNames();
        String param = "?";
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            if (!name.equalsIgnoreCase(eparam)) {
                // A multi-valued parameter repeats its name once per value.
                for (String value : request.getParameterValues(name)) {
                    url += param + encode(name) + "=" + encode(value);
                    // After the first pair the separator becomes "&", so only the first one is
                    // "?".
                    param = "&";
                }
            }
        }
        if (StringUtils.hasLength(eparam)) {
            // eparam is appended without URL encoding.
            url += param + eparam + "=";
        }
        return url;
    }

    private static String encode(final String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
