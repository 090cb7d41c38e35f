/*
 * Binds the marketplace category endpoint to themes by overriding two hooks of
 * MarketplaceAbstraction: the package type to load and the category switch.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * XPortal marketplace category dataservice.
 */
@Named("cmsdesignthememarketcategory")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/theme/marketcategory", result = "json-xstream")
public class CMSThemeMarketCategoryDataservice extends MarketplaceAbstraction
{
    /*
     * (non-Javadoc)
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType()
    {
        // Passes the enum constant name of THEME, the same type name that themeMeta stores on
        // imported packages.
        return PackageType.THEME.name();
    }

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#serviceCategory()
     */
    @Override
    protected boolean serviceCategory()
    {
        // Always true for this endpoint; the plain theme marketplace service does not override
        // this hook.
        return true;
    }
}
