/*
 * Extends PagePlugin with organization and customization fields: organId, firmPrefix, language,
 * customID, customName and an activate flag. Two constructors are provided. The no-argument one
 * sets nothing beyond field defaults, while the copy constructor seeds a new instance from an
 * existing PagePlugin's placement values.
 */
package com.inet.xportal.nosql.web.model;

public class PagePluginCustom extends PagePlugin {

    private String organId;
    private String firmPrefix;
    private String language;
    // key for storing
    private String customID;
    // name for widget
    private String customName;
    /**
     * True after either constructor, so a new custom entry starts activated until
     * setActivate(false) is called.
     */
    private boolean activate = true;

    public PagePluginCustom() {
    }

    /**
     * Reads six values from pagePlugin through its getters and passes them to the inherited
     * setters: provider, application, theme, area, pageID and widgetID. pagePlugin must not be
     * null, or the first getter call throws NullPointerException. organId, firmPrefix, customID
     * and customName stay null afterwards.
     */
    public PagePluginCustom( PagePlugin pagePlugin ) {
        super();
        setProvider( pagePlugin.getProvider() );
        setApplication( pagePlugin.getApplication() );
        setTheme( pagePlugin.getTheme() );
        setArea( pagePlugin.getArea() );
        setPageID( pagePlugin.getPageID() );
        setWidgetID( pagePlugin.getWidgetID() );
        // default vi language
        setLanguage( "vi" );
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId( String organId ) {
        this.organId = organId;
    }

    public String getFirmPrefix() {
        return firmPrefix;
    }

    public void setFirmPrefix( String firmPrefix ) {
        this.firmPrefix = firmPrefix;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage( String language ) {
        this.language = language;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID( String customID ) {
        this.customID = customID;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName( String customName ) {
        this.customName = customName;
    }

    public boolean isActivate() {
        return activate;
    }

    public void setActivate( boolean activate ) {
        this.activate = activate;
    }


}
