package com.inet.xportal.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the open graph image of an html content.
 */
public class OpenGraphUtil {
    private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * Returns the src of the content's image whose alt or title equals the subject (ignoring
     * case), else the src of its first image, else an empty string.
     */
    public static String matchedImage(String content, String subject) {
        String first = "";
        if (content == null) {
            return first;
        }
        Matcher matcher = IMG_TAG.matcher(content);
        while (matcher.find()) {
            String tag = matcher.group();
            String src = attribute(tag, "src");
            if (src.isEmpty()) {
                continue;
            }
            if (subject != null && !subject.trim().isEmpty()
                    && (subject.trim().equalsIgnoreCase(attribute(tag, "alt").trim())
                    || subject.trim().equalsIgnoreCase(attribute(tag, "title").trim()))) {
                return src;
            }
            if (first.isEmpty()) {
                first = src;
            }
        }
        return first;
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) {
            return "";
        }
        String value = m.group(2) != null ? m.group(2) : (m.group(3) != null ? m.group(3) : m.group(4));
        return value.trim();
    }
}
