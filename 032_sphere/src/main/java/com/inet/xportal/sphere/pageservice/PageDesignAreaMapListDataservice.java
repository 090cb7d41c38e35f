/*
 * Returns the page's area-to-plugin map as stored, after the base class has checked the site and
 * loaded the page. Nothing is changed or saved, and the map is not compared with the template's
 * current areas, so it can hold entries for areas the template no longer has.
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
 * The page area map list service
 *
 */
@Named("cmsdesignpageareamaplist")
@XPortalDataService(roles = "$firm_designer", description = "CMS Page Area Maplist service")
@XPortalPageRequest(uri = "cmsdesign/page/area/maplist", result = "json-xstream")
public class PageDesignAreaMapListDataservice extends PageDesignAbstraction
{
	/**
	 * (non-Javadoc)
	 * @see com.inet.xportal.sphere.pageservice.PageDesignAbstraction#biz(com.inet.xportal.sphere.model.CMSSite, com.inet.xportal.sphere.model.CMSPage, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService biz(CMSSite site, CMSPage page, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		return new ObjectWebDataservice(page.getCustomArea());
	}

}
