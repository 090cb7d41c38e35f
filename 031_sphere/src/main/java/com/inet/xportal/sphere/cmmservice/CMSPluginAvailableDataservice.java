/*
 * Lists the plugins available for the firm owner within the service's application through
 * packageBO.pluginAvailable, returning an empty SearchDTO in place of a null result. Unlike the
 * services beside it, it is registered for the $cms_design role.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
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
 * Get plugins available to the firm owner for the application.
 * 
 */
@Named("cmspluginavailable")
@XPortalDataService(roles = "$cms_design", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsplugin/available", inherit = true, result = "json-xstream")
public class CMSPluginAvailableDataservice extends CMSFirmThemeAbstract {

	@Override
	protected WebDataService service(CMSFirm cmsfirm, ServiceDTO cmsDto, AbstractBaseAction action,
			Map<String, Object> cmsParams) throws WebOSBOException {
		// Availability is keyed on the firm's owner, not the logged-in user, together with the
		// application of the service DTO.
		SearchDTO plugins = packageBO.pluginAvailable(cmsfirm.getOwner(), cmsDto.getApplication());
		// A null lookup result is replaced with an empty SearchDTO so the response keeps its
		// search shape.
		if (plugins == null) {
			plugins = new SearchDTO();
		}
		return new ObjectWebDataservice(plugins);
	}
}
