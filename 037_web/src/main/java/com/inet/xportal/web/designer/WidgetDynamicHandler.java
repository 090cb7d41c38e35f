package com.inet.xportal.web.designer;

/**
 * Stores widget content outside the file system, by language and tile. This base keeps nothing:
 * subclasses store the content (widgetSave/widgetRemove) and give it back (widgetMakeup).
 */
public class WidgetDynamicHandler {

    /**
     * The stored content of the tile in the language; "" when there is none.
     */
    public String widgetMakeup(String language, String tileID) {
        return "";
    }

    /**
     * Stores the content; returns the key the widget is rendered by, the tile id.
     */
    public String widgetSave(String language, String tileID, String actionID, String content) {
        return tileID;
    }

    /**
     * Removes the content; returns the tile id.
     */
    public String widgetRemove(String language, String tileID, String actionID) {
        return tileID;
    }
}
