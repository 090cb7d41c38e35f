/*
 * Maps plugins onto the layout areas of a page's template and saves the page. The base class has
 * already checked the site and loaded the page. This class reads the template selected by the
 * site's theme name and the page's template name. For each of the template's areas it takes the
 * plugin name from the request parameter of the same name, and it returns the page with its
 * updated area map.
 */
package com.inet.xportal.sphere.pageservice;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The page area map service
 *
 */
@Named("cmsdesignpageareamap")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/page/areamap", transaction = true, result = "json-xstream")
public class PageDesignAreaMapDataservice extends PageDesignAbstraction
{
	/**
	 * The {@link CMSTemplateBO}
	 */
	@Inject
	private CMSTemplateBO templateBO;
	
	/**
	 * The {@link CMSPackageBO}
	 */
	@Inject
	private CMSPackageBO packageBO;
	
	/**
	 * (non-Javadoc)
	 * @see com.inet.xportal.sphere.pageservice.PageDesignAbstraction#biz(com.inet.xportal.sphere.model.CMSSite, com.inet.xportal.sphere.model.CMSPage, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService biz(CMSSite site, CMSPage page, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		CMSTemplate template = templateBO.loadByName(site.getThemeName(), page.getPage());
		if (template != null && !CollectionUtils.isEmpty(template.getAreas()))
		{
			// Each template area is cleared first, so an area ends up unmapped if its parameter is
			// missing or empty, or names a plugin that is not found or not published. Keys that
			// are not areas of this template are left as they are.
			for (String area: template.getAreas())
			{
				page.getCustomArea().remove(area);
				String plugin = XParamUtils.getString(area, requestParams);
				logger.debug("Plugin {} is mapped with {} area", plugin, area);
				if (StringUtils.hasLength(plugin))
				{
					CMSPackage cmsp = packageBO.loadPluginByName(plugin);
					logger.debug("Plugin {} is found : {}" , plugin, cmsp);
					// Only a published package is mapped, under the package's own name. Example:
					// with areas header and footer, header=menu where menu is published, and no
					// footer parameter, the map becomes header to menu and footer is gone.
					if (cmsp != null && StatusType.PUBLISHED.name().equalsIgnoreCase(cmsp.getStatus()))
						page.getCustomArea().put(area, cmsp.getName());
				}
			}
			pageBO.update(page.getUuid(), page);
		}
		return new ObjectWebDataservice(page);
	}

}
