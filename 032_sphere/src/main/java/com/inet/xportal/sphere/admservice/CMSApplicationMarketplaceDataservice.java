/*
 * Exposes the inherited marketplace service under cms/application/marketplace for the application
 * package type.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * CMS Marketplace service.
 *  
 *
 */
@Named("cmsapplicationmarketplace")
@XPortalDataService(roles={"$firm_admin"}, description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/marketplace", result = "json-xstream")
public class CMSApplicationMarketplaceDataservice extends MarketplaceAbstraction
{

	/**
	 * <p>loadType.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	protected String loadType()
	{
		// Passes the APPLICATION package type name as the load type to the inherited marketplace
		// service.
		return PackageType.APPLICATION.name();
	}
}
