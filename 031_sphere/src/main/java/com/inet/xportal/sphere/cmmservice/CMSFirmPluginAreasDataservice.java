/*
 * Lists the plugin packages scoped to the firm service's theme by asking packageBO.pluginScope,
 * and returns an empty SearchDTO when nothing is found. The firm, area plugin list and plugin
 * values that the base class passes in are not used here.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.data.FirmAreaPluginDTO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * Get areas of current theme.
 * 
 */
@Named("cmsfirmpluginareas")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/plugin/areas", inherit = true, result = "json-xstream")
public class CMSFirmPluginAreasDataservice extends CMSFirmCustomAbstract {

	@Override
	protected WebDataService service(CMSFirm cmsfirm, ServiceDTO cmsDto, List<FirmAreaPluginDTO> cmsFplugins,
			Map<String, String> cmsPlvals, AbstractBaseAction action, Map<String, Object> cmsParams)
			throws WebOSBOException {
		// The theme comes from the service DTO, so the areas reported are those of the firm's
		// current theme, not one named in the request parameters.
		SearchDTO<CMSPackage> areas = packageBO.pluginScope(cmsDto.getTheme());
		// A null result is replaced with an empty SearchDTO, so the JSON response keeps its search
		// shape.
		if (areas == null) {
			areas = new SearchDTO<CMSPackage>();
		}
		return new ObjectWebDataservice(areas);
	}
}
