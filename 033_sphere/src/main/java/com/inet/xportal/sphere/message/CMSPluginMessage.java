/*
 * Immutable event payload that carries a plugin's item ID, module and published flag. It
 * implements EventMessage so it can be sent through the web event mechanism. All three values are
 * fixed in the constructor and only read back through getters.
 */
package com.inet.xportal.sphere.message;

import com.inet.xportal.web.event.EventMessage;

public class CMSPluginMessage implements EventMessage {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -3736905225538556161L;
    /**
     * Plugin ID.
     */
    private final String itemID;

    /**
     * Plugin module.
     */
    private final String module;
    /**
     * Published state as given when the message was built; isPublished returns it unchanged.
     */
    private final boolean published;

    public CMSPluginMessage(String itemID, String module, boolean published) {
        this.itemID = itemID;
        this.module = module;
        this.published = published;
    }

    public String getItemID() {
        return itemID;
    }

    public String getModule() {
        return this.module;
    }

    /**
     * @return true if the plugin is published.
     */
    public boolean isPublished() {
        return this.published;
    }
}
