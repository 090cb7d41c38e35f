/*
 * Updates a page's attributes, title, statistics flag and body styles from the request and saves
 * it, after the base class has checked the site and loaded the page. The saved page is returned.
 */
package com.inet.xportal.sphere.pageservice;

import com.inet.xportal.sphere.design.tagimpl.CMSBodyStyleTag;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The update service
 *
 */
@Named("cmsdesignpageupdate")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/page/update", transaction = true, result = "json-xstream")
public class PageDesignUpdateDataservice extends PageDesignAbstraction
{
	/**
	 * (non-Javadoc)
	 * @see com.inet.xportal.sphere.pageservice.PageDesignAbstraction#biz(com.inet.xportal.sphere.model.CMSSite, com.inet.xportal.sphere.model.CMSPage, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService biz(CMSSite site, CMSPage page, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{
		
		String value;
		for(String param: requestParams.keySet())
		{
			// A parameter attribute_color=red sets attribute color to red, and attribute_color
			// with an empty value removes color. Attributes without a parameter stay as they are.
			if (param.startsWith("attribute_"))
			{
				value = XParamUtils.getString(param, requestParams);
				if (StringUtils.hasLength(value))
					page.getAttributes().put(param.substring("attribute_".length()), value);
				else
					page.getAttributes().remove(param.substring("attribute_".length()));
			}
		}
		
		// Title and statistics flag are always overwritten; a request without statitics sets the
		// flag to false.
		page.setTitle(XParamUtils.getString("title", requestParams));
		page.setStatitics(XParamUtils.getBoolean("statitics", requestParams, false));
		
		// Only style parameters present in the request change, each stored under the name the
		// ATTRIBUTES map gives it. An empty value is stored, not removed, unlike attributes.
		for(String attribute: CMSBodyStyleTag.ATTRIBUTES.keySet())
			if (requestParams.containsKey(attribute))
				page.getStyles().put(CMSBodyStyleTag.ATTRIBUTES.get(attribute), XParamUtils.getString(attribute, requestParams));
		
		pageBO.update(page.getUuid(), page);
		
		return new ObjectWebDataservice(page);
	}

}
