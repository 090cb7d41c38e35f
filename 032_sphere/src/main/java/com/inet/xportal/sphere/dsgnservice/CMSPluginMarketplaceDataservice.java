/*
 * Plugin variant of the shared marketplace service, listing packages of type PLUGIN.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * 
 * Its marketplace data service
 *
 */
@Named("cmsdesignpluginmarketplace")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/marketplace", result = "json-xstream")
public class CMSPluginMarketplaceDataservice extends MarketplaceAbstraction
{
    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType()
    {
        // Restricts the marketplace listing to plugin packages.
        return PackageType.PLUGIN.name();
    }
}
