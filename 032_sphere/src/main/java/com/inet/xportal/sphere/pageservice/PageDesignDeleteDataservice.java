/*
 * Deletes a page of a site once the base class has found the site, checked that it is not
 * published and loaded the page. The page is removed by its UUID, and the object loaded before
 * removal is returned, so the response still carries the deleted page's data.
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

import java.util.Map;

import javax.inject.Named;

/**
 * The page deletion service
 *
 */
@Named("cmsdesignpagedelete")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/page/delete", transaction = true, result = "json-xstream")
public class PageDesignDeleteDataservice extends PageDesignAbstraction
{
	/**
	 * (non-Javadoc)
	 * @see com.inet.xportal.sphere.pageservice.PageDesignAbstraction#biz(com.inet.xportal.sphere.model.CMSSite, com.inet.xportal.sphere.model.CMSPage, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService biz(CMSSite site, CMSPage page, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		pageBO.remove(page.getUuid());
		return new ObjectWebDataservice(page);
	}

}
