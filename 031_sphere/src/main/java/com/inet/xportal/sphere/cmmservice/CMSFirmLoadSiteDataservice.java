/*
 * Returns the CMS site resolved from the firm's service DTO through the inherited loadCMSSite,
 * wrapped as an object data service.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.dataservice.CMSFirmThemeAbstract;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Get site context by CMS domain of firm profile.
 * 
 */
@Named("cmsfirmsiteload")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/siteload", inherit = true, result = "json-xstream")
public class CMSFirmLoadSiteDataservice extends CMSFirmThemeAbstract {

	@Override
	protected WebDataService service(CMSFirm cmsfirm, ServiceDTO cmsDto, AbstractBaseAction action,
			Map<String, Object> cmsParams) throws WebOSBOException {
		// A missing service DTO only logs and records a field error on the action. Execution
		// continues, so loadCMSSite still receives the null.
		if (cmsDto == null) {
			logger.error("CMSFirm is not registered with application.");
			action.fieldError("APPLICATION", "APPLICATION_MISSED");
		}
		// Whatever loadCMSSite returns is wrapped unchanged. No empty object is put in its place.
		return new ObjectWebDataservice(loadCMSSite(cmsDto));
	}
}
