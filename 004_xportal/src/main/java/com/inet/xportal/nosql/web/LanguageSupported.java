/*
 * Builds a read-only map, once at class load, from each ISO language code the JDK knows to its
 * English name, sorted by code.
 */
package com.inet.xportal.nosql.web;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The languages that can be supported: ISO 639-1 code to English name.
 */
public final class LanguageSupported {

    public static final Map<String, String> LANGUAGES;

    static {
        Map<String, String> languages = new TreeMap<String, String>();
        for (String code : Locale.getISOLanguages()) {
            languages.put(code, new Locale(code).getDisplayLanguage(Locale.ENGLISH));
        }
        // The map cannot be changed, so a put on it throws UnsupportedOperationException.
        LANGUAGES = Collections.unmodifiableMap(languages);
    }

    private LanguageSupported() {
    }
}
