package com.inet.xportal.sphere.admservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * CMS Application marketplace category service.
 * 
 *  
 * 
 */
@Named("cmsapplicationmarketcategory")
@XPortalDataService(description = "CMS Application service", roles = { "$firm_admin" })
@XPortalPageRequest(uri = "cms/application/marketcategory", result = "json-xstream")
public class CMSApplicationMarketCategoryDataservice extends MarketplaceAbstraction
{

	/**
	 * <p>
	 * Getter for the field <code>loadType</code>.
	 * </p>
	 * 
	 * @return a {@link java.lang.String} object.
	 */
	@Override
	protected String loadType()
	{
		// Limits the category listing to application packages.
		return PackageType.APPLICATION.name();
	}
	
	/**
	 * <p>
	 * serviceCategory.
	 * </p>
	 * 
	 * @return a boolean.
	 */
	@Override
	protected boolean serviceCategory()
	{
		// Marks this endpoint as the category variant of the application marketplace.
		return true;
	}
}
