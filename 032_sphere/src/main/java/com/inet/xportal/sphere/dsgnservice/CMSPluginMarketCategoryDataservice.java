/*
 * Plugin variant of the shared marketplace service, with category handling switched on.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * 
 * Its category data service
 *
 */
@Named("cmsdesignpluginmarketcategory")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/marketcategory", result = "json-xstream")
public class CMSPluginMarketCategoryDataservice extends MarketplaceAbstraction
{

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType()
    {
        // Filters the marketplace to plugin packages.
        return PackageType.PLUGIN.name();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#serviceCategory()
     */
    @Override
    protected boolean serviceCategory()
    {
        // Turns on the category mode of the base marketplace service.
        return true;
    }
}
