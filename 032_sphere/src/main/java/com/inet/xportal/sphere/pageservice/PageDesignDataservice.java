/*
 * Lists the pages of a site. Unlike the page design services, it extends the data service marker
 * directly, so it only checks that the site parameter is present. The site is not loaded and its
 * status is not checked, so pages of a published site are listed too.
 */
package com.inet.xportal.sphere.pageservice;

import com.inet.xportal.sphere.bo.CMSPageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The page list service of a site
 *
 */
@Named("cmsdesignpagelist")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/page/list", result = "json-xstream")
public class PageDesignDataservice extends DataServiceMarker
{
	/**
	 * The {@link Logger}
	 */
	private static final Logger logger = LoggerFactory.getLogger(PageDesignDataservice.class);
	
	/**
	 * The {@link CMSPageBO}
	 */
	@Inject
	private CMSPageBO pageBO;
	
	/**
	 * (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException
	{

		String siteID = XParamUtils.getString("site", requestParams);
		
		// A missing or empty site ID records a SITE_ID_MISSED violation on the action and fails
		// the request.
		if (!StringUtils.hasLength(siteID))
		{
			logger.error("The site ID is required.");
			action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// Whatever the query returns for the raw site ID is wrapped as a single object; an unknown
		// site ID is not rejected here.
		return new ObjectWebDataservice(pageBO.query(siteID, false));
	}
}
