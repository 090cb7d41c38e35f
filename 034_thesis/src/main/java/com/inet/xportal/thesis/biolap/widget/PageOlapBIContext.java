/*
 * Resolves which widget ID a page tile should render, registered as the "PageOlapBIContext" tile
 * provider. In preview mode it finds the custom plugin by application, theme, area and page, then
 * prefers the system widget mapped for that preview value. Otherwise it takes the inherited
 * matched lookup and checks, in order, activation, the custom ID and the system mapping of the
 * widget ID. The incoming key is returned when parameters are missing or nothing resolves.
 */
package com.inet.xportal.thesis.biolap.widget;

import com.inet.xportal.nosql.web.bo.PagePluginSystemBO;
import com.inet.xportal.nosql.web.model.PagePluginCustom;
import com.inet.xportal.nosql.web.model.PagePluginSystem;
import com.inet.xportal.nosql.web.provider.TileContextAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.util.JSONUtils;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("PageOlapBIContext")
public class PageOlapBIContext extends TileContextAbstraction {

    public static final String PAGE_CONTEXT_PROVIDER = "PageOlapBIContext";
    
    @Inject private PagePluginSystemBO systemBO;
    
    protected String getProvider() {
        return PAGE_CONTEXT_PROVIDER;
    }
    
    public String context(String key, AbstractBaseAction action, 
            JSONObject parameter) {
        // Resolution needs theme, area and page; without all three the key comes back unchanged.
        if(parameter != null && JSONUtils.hasKey(parameter, "theme") && 
                JSONUtils.hasKey(parameter, "area") && JSONUtils.hasKey(parameter, "page")) {
            if(JSONUtils.hasKey(parameter, "preview")) {
                PagePluginCustom customP =
                        this.customBO.loadByApp(PAGE_CONTEXT_PROVIDER, parameter.getString("application"), 
                        parameter.getString("theme"), parameter.getString("area"), 
                        parameter.getString("page"));
                if(customP != null) {
                    // A system plugin mapped for this widget and preview value overrides the
                    // custom widget ID.
                    PagePluginSystem systemP = systemBO.loadByWidget(customP.getWidgetID(), parameter.getString("preview"));
                    if(systemP != null) {
                        logger.debug("Olap default map : {}", systemP.getSystemWidgetID());
                        return systemP.getSystemWidgetID();
                    } else {
                        logger.debug("Found : {}", customP.getWidgetID());
                        return customP.getWidgetID();
                    }
                }
            } else {
                logger.debug("Search {} area of {} page", parameter.getString("area"), parameter.getString("page"));
                PagePluginCustom customD = this.matched(action, parameter);
                if(customD != null) {
                    // "OFF" marks a matched but deactivated tile, not a widget ID.
                    if(!customD.isActivate()) {
                        return "OFF";
                    } else if(StringUtils.hasLength(customD.getCustomID())) {
                        logger.debug("Found : {}", customD.getWidgetID());
                        return customD.getCustomID();
                    } else if(StringUtils.hasLength(customD.getWidgetID())) {
                        PagePluginSystem systemP = systemBO.loadByWidget(customD.getWidgetID());
                        if(systemP != null) {
                            logger.debug("Olap default map : {}", systemP.getSystemWidgetID());
                            return systemP.getSystemWidgetID();
                        } else {
                            logger.debug("Found : {}", customD.getWidgetID());
                            return customD.getWidgetID();
                        }
                    }
                }
            }
        }
        // Also reached when the preview lookup finds no custom plugin, or when an active one has
        // neither a custom ID nor a widget ID.
        return key;
    }
}
