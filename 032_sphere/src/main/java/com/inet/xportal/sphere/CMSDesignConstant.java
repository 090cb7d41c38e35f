/*
 * String keys shared by the CMS design code: names for request fields, sessions, configuration
 * sections, profile files and services.
 */
package com.inet.xportal.sphere;

public interface CMSDesignConstant {

    public static final String CMS_DESIGN_PLACE = "cmsplace";
    public static final String CMS_DESIGN_ITEM = "cmsitem";
    public static final String CMSREMOVE_BLOCK = "removeblock";
    public static final String CMS_MODULE_NAME = "sphere";
    public static final String CMS_PACKAGE_PROFILE = "package.profile";
    public static final String CMS_APPLICATION_PROFILE = "application.profile";
    /**
     * Names the configuration section that CMSApplicationCreateDataservice.init reads to deploy
     * applications at startup.
     */
    public static final String APPLICATION_SESSION = "application";
    public static final String CMSTHEME_SESSION = "cmstheme";
    public static final String CMSTHEME_CODE = "theme";
    public static final String CMS_SERVICE_HOMEPAGE = "CMSHomePage";
    public static final String CMS_SERVICE_ENTRYPAGE = "CMSEntryPage";
}
