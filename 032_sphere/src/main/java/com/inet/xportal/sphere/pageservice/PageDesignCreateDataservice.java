/*
 * Creates a page in a site that the base class has found and checked as not published. The page
 * data is bound from the request into a new model, which is tied to the site, stamped with the
 * current principal as creator, and saved; the saved page is returned.
 */
package com.inet.xportal.sphere.pageservice;

import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

/**
 * The page creation service
 *
 */
@Named("cmsdesignpagecreate")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/page/create", transaction = true, result = "json-xstream")
public class PageDesignCreateDataservice extends PageDesignAbstraction
{
	/**
	 * (non-Javadoc)
	 * @see com.inet.xportal.sphere.pageservice.PageDesignAbstraction#biz(com.inet.xportal.sphere.model.CMSSite, com.inet.xportal.sphere.model.CMSPage, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService biz(CMSSite site, CMSPage page, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		// The page argument is null here because loadPage below is overridden to skip the page
		// lookup.
		CMSPage newPage = action.getModel(CMSPage.class);
		newPage.setSiteID(site.getUuid());
		newPage.setCreator(SecurityUtil.getPrincipal());
		// The theme name is stored empty, so services that read the page's theme name get an empty
		// string for this page.
		newPage.setThemeName("");
		newPage.setUuid(pageBO.add(newPage));
		return new ObjectWebDataservice(newPage);
	}
	
	/**
	 * No existing page is loaded when creating a new one
	 */
	@Override
	protected CMSPage loadPage(CMSSite site, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		// Returning null skips the page parameter check of the base class, which would otherwise
		// reject a request that names no existing page.
		return null;
	}
}
