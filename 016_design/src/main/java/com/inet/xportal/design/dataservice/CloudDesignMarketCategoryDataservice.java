/*
 * Exposes the cloud/designform/application request to the $firm_designer role and leaves all
 * handling to MarketplaceAbstraction. It shares the "HTML_PAGE_DESIGN" type with the list
 * endpoint. Its only other difference is that it overrides serviceCategory to return true.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Marketplace dataservice category for design
 */
@Named("clouddesignformapplication")
@XPortalDataService(roles = "$firm_designer", description = "Cloud Form service")
@XPortalPageRequest(uri = "cloud/designform/application", 
    inherit = true,
    result = "json-xstream")
public class CloudDesignMarketCategoryDataservice extends MarketplaceAbstraction {


    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType() {
        return "HTML_PAGE_DESIGN";
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#serviceCategory()
     */
    @Override
    protected boolean serviceCategory() {
        // The list and publish dataservices do not override this method.
        return true;
    }
}
