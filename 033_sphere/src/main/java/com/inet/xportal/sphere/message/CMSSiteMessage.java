package com.inet.xportal.sphere.message;

import java.io.Serializable;

/**
 * The message for change site on CMS engine.
 *
 */
public class CMSSiteMessage implements Serializable {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = 5235942114674981337L;
    /**
     * Item ID.
     */
    private final String itemID;

    /**
     * Site published status.
     */
    private final boolean published;

    /**
     * Site application.
     */
    private final String application;

    /**
     * Values are stored as given and are never changed afterwards. The published flag is the site
     * status that this message carries.
     */
    public CMSSiteMessage(String itemID, boolean published, String application) {
        this.itemID = itemID;
        this.published = published;
        this.application = application;
    }

    public String getItemID() {
        return itemID;
    }

    public boolean isPublished() {
        return this.published;
    }

    public String getApplication() {
        return application;
    }

}
