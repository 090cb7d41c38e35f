package com.inet.web.util;

import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.apache.struts2.interceptor.I18nInterceptor;

/**
 * The locale of a user's session.
 */
public class ResourceLocaleUtils {

    /**
     * Keeps the locale in the session, where the struts i18n interceptor takes it for the later
     * requests of the session.
     */
    public static void setLocale(HttpSession session, Locale locale) {
        if (session != null && locale != null) {
            session.setAttribute(I18nInterceptor.DEFAULT_SESSION_ATTRIBUTE, locale);
        }
    }
}
