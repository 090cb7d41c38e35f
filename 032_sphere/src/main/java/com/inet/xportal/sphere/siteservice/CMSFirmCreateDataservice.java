/*
 * Creates a firm tied to the theme of a published site chosen by name. The "name" parameter is
 * required and must resolve to a published site, or a violation is recorded and a WebOSBOException
 * is thrown. The firm takes the site's theme name, and its prefix defaults to that theme name. It
 * is stored through firmBO under the given or current user code, and the firm, carrying the UUID
 * returned by add, is sent back.
 */
package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named( "cmsdesignfirmcreate")
@XPortalDataService(description="CMS Design service")
@XPortalPageRequest(uri="cmsdesign/firm/create", result="json-xstream", transaction=true)
public class CMSFirmCreateDataservice extends DataServiceMarker {
	private final static Logger logger = LoggerFactory.getLogger(CMSFirmCreateDataservice.class);
	@Inject
	private CMSSiteBO	siteBO;
	@Inject
	private CMSFirmBO	firmBO;
	
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException{
		// A missing or empty name records SITE_NAME_MISSED on the action before the exception.
		String	siteName = XParamUtils.getString("name", params);
		
		if(!StringUtils.hasLength(siteName)){
			logger.error("Site name is required.");
	    	action.getViolation().add(new ViolationDTO("SITE_NAME", "SITE_NAME", 1, "SITE_NAME_MISSED"));
	    	throw new WebOSBOException("Bad request!");
		}
		
		// Only a published site is accepted; if the lookup finds none, the SITE_DUPLICATED
		// violation is recorded and the request fails.
		CMSSite	site = siteBO.loadPublished(siteName);
		
		if(site == null){
			logger.error("The site name {} is existed.", siteName);
	    	action.getViolation().add(new ViolationDTO("SITE_NAME", "SITE_NAME", 1, "SITE_DUPLICATED"));
	    	throw new WebOSBOException("Bad request!");
		}
		
		CMSFirm	firm = new CMSFirm();
		
		firm.setTheme(site.getThemeName());
		// With no "prefix" parameter and the theme "blue", the prefix becomes "blue".
		firm.setPrefix(XParamUtils.getString("prefix", params, site.getThemeName()));
		// The user code defaults to the current principal and is passed as a one-element array;
		// the ID returned by add becomes the firm's UUID.
		firm.setUuid(firmBO.add(firm, new String[]{XParamUtils.getString("usercode", params, SecurityUtil.getPrincipal())}));
		
		return new ObjectWebDataservice(firm);
	}
}
