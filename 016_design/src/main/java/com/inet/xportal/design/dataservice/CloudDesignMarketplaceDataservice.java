/*
 * Binds the cloud/designform/list request, open to the $firm_designer role, to the inherited
 * marketplace handling. It supplies only the "HTML_PAGE_DESIGN" type, the same string that the
 * publish and category dataservices return.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Marketplace dataservice for HTML page design
 */
@Named("clouddesignformlist")
@XPortalDataService(roles = "$firm_designer", description = "Cloud Form service")
@XPortalPageRequest(uri = "cloud/designform/list", 
    inherit = true,
    result = "json-xstream")
public class CloudDesignMarketplaceDataservice extends MarketplaceAbstraction {

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType() {
        return "HTML_PAGE_DESIGN";
    }
}
