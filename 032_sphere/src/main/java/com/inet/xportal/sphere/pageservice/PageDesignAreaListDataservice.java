package com.inet.xportal.sphere.pageservice;

import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The page area list service
 *
 */
@Named("cmsdesignpagearealist")
@XPortalDataService(roles = "$firm_designer", description = "CMS Page Area list service")
@XPortalPageRequest(uri = "cmsdesign/page/area/list", result = "json-xstream")
public class PageDesignAreaListDataservice extends PageDesignAbstraction
{
	/**
	 * The {@link CMSTemplateBO}
	 */
	@Inject
	private CMSTemplateBO templateBO;
	
	/**
	 * (non-Javadoc)
	 * @see com.inet.xportal.sphere.pageservice.PageDesignAbstraction#biz(com.inet.xportal.sphere.model.CMSSite, com.inet.xportal.sphere.model.CMSPage, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService biz(CMSSite site, CMSPage page, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		// Read-only: areas are queried by the site's theme name, as the map service does (a page
		// made by the create service stores an empty theme name), and the page's template name.
		// The page is non-null here because the base loadPage throws otherwise. The result is
		// wrapped as a list.
		return new ListWebDataservice(templateBO.queryAreas(site.getThemeName(), page.getPage()));
	}

}
