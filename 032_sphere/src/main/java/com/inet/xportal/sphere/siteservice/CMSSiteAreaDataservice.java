/*
 * Lists the area names that a site's theme template declares, for a designer choosing which plugin
 * fills each area. The "site" parameter must be present and must load a site; otherwise a
 * violation is added to the action and a WebOSBOException is thrown. The areas come from the
 * template store, keyed by the site's theme name, and are returned as a list.
 */
package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cmsdesignsiteareas")
@XPortalDataService(description="CMS Design service", roles="$firm_designer")
@XPortalPageRequest(uri="cmsdesign/site/areas", result="json-xstream")
public class CMSSiteAreaDataservice extends DataServiceMarker {
	private final static Logger logger = LoggerFactory.getLogger(CMSSiteAreaDataservice.class);
	@Inject
	private CMSTemplateBO templateBO;
	@Inject
	private CMSSiteBO	siteBO;
	
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException{
		// An empty or missing ID records SITE_ID_MISSED and fails before any lookup.
		String	siteID = XParamUtils.getString("site", params);
		if(!StringUtils.hasLength(siteID)){
			logger.error("The site ID is required.");
	    	action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_ID_MISSED"));
	    	throw new WebOSBOException("Bad request!");			
		}
		
		// An unknown ID records a violation on the action and fails the request.
		CMSSite	site = siteBO.load(siteID);
		if(site == null){
			logger.error("The site ID {} is not found.", siteID);
	    	action.getViolation().add(new ViolationDTO("SITE_ID", "SITE_ID", 1, "SITE_NOT_MISSED"));
	    	throw new WebOSBOException("Bad request!");
		}

		// The areas are looked up by theme name, not by site, so sites that share a theme get the
		// same list.
		return new ListWebDataservice(templateBO.queryAreas(site.getThemeName()));
	}
}
