/*
 * Returns the component profile for the firm service's theme through the inherited themProfile,
 * falling back to an empty JSON object.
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

import net.sf.json.JSONObject;

/**
 * Get component profile of Firm Profile.
 * 
 */
@Named("cmsfirmthemeprofile")
@XPortalDataService(roles = "$firm_user", description = "Theme service")
@XPortalPageRequest(uri = "cmsfirm/theme/profile", inherit = true, result = "json-xstream")
public class CMSFirmThemeProfileDataservice extends CMSFirmThemeAbstract {

	@Override
	protected WebDataService service(CMSFirm cmsfirm, ServiceDTO cmsDto, AbstractBaseAction action,
			Map<String, Object> cmsParams) throws WebOSBOException {
		// The theme comes from cmsDto without a null check, so the base class must provide a
		// non-null service DTO.
		Object profile = themProfile(cmsDto.getTheme());
		// A null profile is turned into an empty JSONObject, so clients receive an empty JSON
		// object instead of null.
		return new ObjectWebDataservice(profile == null ? new JSONObject() : profile);
	}
}
