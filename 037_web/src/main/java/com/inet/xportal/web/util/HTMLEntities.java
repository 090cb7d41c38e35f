package com.inet.xportal.web.util;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * HTML entity conversion. Null stays null.
 */
public class HTMLEntities {

    /**
     * Characters with an HTML 4 entity become that entity: "a<b" gives "a&lt;b".
     */
    public static String escape(String str) {
        return StringEscapeUtils.escapeHtml4(str);
    }

    /**
     * HTML entities (named and numeric) become their characters: "a&lt;b" gives "a<b".
     */
    public static String unescape(String str) {
        return StringEscapeUtils.unescapeHtml4(str);
    }

    public static String htmlAmpersand(String str) {
        return str == null ? null : str.replace("&", "&amp;");
    }

    public static String unhtmlAmpersand(String str) {
        return str == null ? null : str.replace("&amp;", "&");
    }

    public static String htmlAngleBrackets(String str) {
        return str == null ? null : str.replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String unhtmlAngleBrackets(String str) {
        return str == null ? null : str.replace("&lt;", "<").replace("&gt;", ">");
    }
}
