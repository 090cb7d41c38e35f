/*
 * Binds the marketplace paging endpoint to themes by overriding only the package type hook of
 * MarketplaceAbstraction.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Marketplace paging.
 */
@Named("cmsdesignthememarketplace")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/theme/marketplace", result = "json-xstream")
public class CMSThemeMarketplaceDataservice extends MarketplaceAbstraction
{
    /*
     * (non-Javadoc)
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType()
    {
        // Same THEME type name as the category service; here the category hook keeps the base
        // class's behaviour.
        return PackageType.THEME.name();
    }
}
