/*
 * Shared string constants for the sphere module: role, place, item and block keys used in CMS
 * design, profile file names, theme parser and backup keys, marketplace and application keys, the
 * home page service name, and the default template prefix, organization id and organization name.
 */
package com.inet.xportal.sphere;

public interface CMSDesignConstant {
    String ROLE_CMS_DESIGN = "$cms_design";
    String CMS_DESIGN_PLACE = "cmsplace";
    String CMS_DESIGN_ITEM = "cmsitem";
    String CMSREMOVE_BLOCK = "removeblock";
    String CMS_MODULE_NAME = "sphere";

    String CMS_PACKAGE_PROFILE = "package.profile";
    String CMS_APPLICATION_PROFILE = "application.profile";

    String CMSTHEME_PARSER = "parser";
    String CMSTHEME_NAME = "theme";
    String CMSTHEME_MASTER = "master";
    String CMSTHEME_PREFIX_BACKUP = "prefix.backup";
    String CMSTHEME_MARKETPLACE = "marketplace";
    String CMS_APPLICATION1 = "application";
    String CMS_SERVICE_HOMEPAGE = "CMSHomePage";

    String DEFAULT_PREFIX = "site_template_prefix";

    String DEFAULT_ORG_ID = "site_template_org_id";

    String DEFAULT_ORG_NANE = "Site Template";

    // ini section read at startup to deploy applications automatically (032_sphere)
    String APPLICATION_SESSION = "application";
}
