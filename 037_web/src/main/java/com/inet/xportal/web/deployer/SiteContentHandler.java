package com.inet.xportal.web.deployer;

import com.inet.xportal.web.deployer.impl.DefaultPackageHandler;
import com.inet.xportal.web.deployer.impl.DefaultWidgetExHandler;
import com.inet.xportal.web.designer.WidgetDynamicHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one handler per resource kind of a site: UI scripts, page links, packages, messages,
 * scripts, module resources, profiles, less, themes, widgets, pages, templates, fonts, widget
 * extensions and dynamic widgets. Each getter is paired with a setter for the same kind. Profiles
 * are exposed as a map from schema to value. Dynamic widget handlers are set one at a time under
 * an id and read back as a map keyed by that id.
 */
public interface SiteContentHandler
{

    /**
     * Returns the current set handler.
     * 
     * @return module handler
     */
    public UIScriptHandler getUIScriptHandler();

    /**
     * Sets the handler.
     * 
     * @param scripts hander
     */
    public void setUIScriptHandler(UIScriptHandler scripts);

    /**
     * Returns the current set handler.
     * 
     * @return module handler
     */
    public PageLinkHandler getPageLinkHandler();

    /**
     * Sets the handler.
     * 
     * @param pages hander
     */
    public void setPageLinkHandler(PageLinkHandler pages);

    /**
     * Returns package information.
     * 
     * @return handler
     */
    public DefaultPackageHandler getPackageHandler();

    /**
     * Sets the Package handler
     * 
     * @param handler resource
     */
    public void setPackageHandler(DefaultPackageHandler handler);

    /**
     * Returns resource handler.
     * 
     * @return message handler package
     */
    public DeployHandler getMessageHandler();

    /**
     * Sets the message handler.
     * 
     * @param handler resource
     */
    public void setMessageHandler(DeployHandler handler);

    /**
     * Returns resource handler.
     * 
     * @return the handler for getting the data from the ModuleScripts file
     */
    public DeployHandler getScriptHandler();

    /**
     * Sets the script handler.
     * 
     * @param handler resource
     */
    public void setScriptHandler(DeployHandler handler);

    /**
     * Returns resource handler.
     * 
     * @return the handler for getting the data from the ModuleResDTO file
     */
    public DeployHandler getResourceHandler();

    /**
     * Sets the resource stream handler.
     * 
     * @param handler resource
     */
    public void setResourceHandler(DeployHandler handler);

    /**
     * Returns profile handler.
     * 
     * @return the handler for getting the data from users profile file
     */
    public DeployHandler getProfileHandler();

    /**
     * Sets the profile statistic resource.
     * 
     * @param handler resource
     */
    public void setProfileHandler(DeployHandler handler);

    /**
     * Returns less resource handler.
     * 
     * @return list of files
     */
    public DeployHandler getLessHandler();

    /**
     * Sets the less handler.
     * 
     * @param handler resource
     */
    public void setLessHandler(DeployHandler handler);

    /**
     * Returns theme resource handler.
     * 
     * @return list of files
     */
    public DeployHandler getThemeHandler();

    /**
     * Sets the theme handler.
     * 
     * @param handler resource
     */
    public void setThemeHandler(DeployHandler handler);

    /**
     * Returns the widget resource handler.
     * 
     * @return list of files
     */
    public DeployHandler getWidgetHandler();

    /**
     * Sets the widget handler.
     * 
     * @param handler resource
     */
    public void setWidgetHandler(DeployHandler handler);

    /**
     * Returns the page resource handler.
     * 
     * @return list of files
     */
    public DeployHandler getPageHandler();

    /**
     * Sets the page handler.
     * 
     * @param handler resource
     */
    public void setPageHandler(DeployHandler handler);

    /**
     * Returns the template resource handler.
     * 
     * @return list of files
     */
    public DeployHandler getTemplateHandler();

    /**
     * Sets the template handler.
     * 
     * @param handler resource
     */
    public void setTemplateHandler(DeployHandler handler);

    /**
     * Returns the font resource handler.
     * 
     * @return list of files
     */
    public DeployHandler getFontHandler();

    /**
     * Sets the font handler.
     * 
     * @param handler resource
     */
    public void setFontHandler(DeployHandler handler);

    /**
     * Returns the available profile files.
     *
     * @return of all site profiles the map with schema:value
     */
    public HashMap<String, String> getProfiles();

    /**
     * Returns widget Extension.
     * 
     * @return handler
     */
    public DefaultWidgetExHandler getWidgetExHandler();

    /**
     * Sets the widget extension handler.
     * 
     * @param handler resource
     */
    public void setWidgetExHandler(DefaultWidgetExHandler handler);

    /**
     * Returns the dynamic widget handlers.
     * 
     * @return map of handlers by id
     */
    public Map<String, WidgetDynamicHandler> getWidgetDynamicHandler();

    /**
     * Sets a dynamic widget handler.
     * 
     * @param id handler id
     * @param handler resource
     */
    public void setWidgetDynamicHandler(String id, WidgetDynamicHandler handler);

}
