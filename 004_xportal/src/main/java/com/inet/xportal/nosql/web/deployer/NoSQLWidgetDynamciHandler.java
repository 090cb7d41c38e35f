/*
 * Keeps widget markup per language and tile id in a store, alongside the base dynamic handler.
 * Save and remove first let the base handler run and return its result, then update the store.
 * Reads go only to the store. Every method reaches the store through getWidgetBO, so overriding
 * that accessor redirects all of them.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.WidgetDynmaicAbstraction;
import com.inet.xportal.nosql.web.bo.WidgetDynmaicBO;
import com.inet.xportal.nosql.web.model.WidgetDynmaic;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.designer.WidgetDynamicHandler;

/**
 * The {@link WidgetDynmaic} handler for the the xPortal widget. The
 * element=dynamic, name=makeup, target= and params={"tileID":"xx##xx",
 * "usersession":"xxxxx", "actionID":"xxxxx", "language":"xx"}.
 */
public class NoSQLWidgetDynamciHandler extends WidgetDynamicHandler {

    private final WidgetDynmaicBO widgetBO = WebContext.INSTANCE.cache()
            .getBean(WidgetDynmaicBO.class);

    protected WidgetDynmaicAbstraction getWidgetBO() {
        return widgetBO;
    }

    /**
     * Returns an empty string when no entry exists for the language and tile.
     */
    public String widgetMakeup(String language, String tileID) {
        WidgetDynmaic dynmaic = getWidgetBO().loadByEntry(language, tileID);
        if (dynmaic != null) {
            return dynmaic.getContent();
        }
        return "";
    }

    @Override
    public String widgetRemove(String language, String tileID, String actionID) {
        String content = super.widgetRemove(language, tileID, actionID);
        getWidgetBO().removeByEntry(language, tileID);
        return content;
    }

    @Override
    public String widgetSave(String language, String tileID, String actionID, String content) {
        // The stored entry is upserted: an existing entry keeps its uuid and gets the new content,
        // otherwise a new entry is added. The base handler's makeup is returned, not the stored
        // content.
        String makeup = super.widgetSave(language, tileID, actionID, content);
        WidgetDynmaic dynmaic = getWidgetBO().loadByEntry(language, tileID);
        if (dynmaic != null) {
            dynmaic.setContent(content);
            getWidgetBO().update(dynmaic.getUuid(), dynmaic);
        } else {
            dynmaic = new WidgetDynmaic();
            dynmaic.setContent(content);
            dynmaic.setLanguage(language);
            dynmaic.setTileID(tileID);
            getWidgetBO().add(dynmaic);
        }
        return makeup;
    }

}
