package com.inet.xportal.web.util;

import com.opensymphony.xwork2.TextProvider;

/**
 * The message texts of an action for templates: $action.text.get("key").
 */
public class XBundle {

    private final TextProvider provider;

    public XBundle(TextProvider provider) {
        this.provider = provider;
    }

    /**
     * The text of the key in the action's locale, or the key itself when there is none.
     */
    public String get(String key) {
        return provider.getText(key);
    }
}
