package com.inet.xportal.sphere.message;

import java.io.Serializable;

/**
 * Immutable message pairing a theme name with its published status. The name is stored as given,
 * including null.
 */
public class CMSThemeMessage implements Serializable {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = 8350333990500516260L;
    /**
     * Theme name.
     */
    private final String themeName;

    /**
     * The theme status.
     */
    private final boolean published;

    public CMSThemeMessage(String themeName, boolean published) {
        this.themeName = themeName;
        this.published = published;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * @return true if the theme is published.
     */
    public boolean isPublished() {
        return this.published;
    }
}
