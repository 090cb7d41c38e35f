/*
 * Returns the plugin details of the firm's theme areas as a list. It passes the firm's area
 * plugins, service DTO, action and request parameters straight to the inherited pluginDetail.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.sphere.data.FirmAreaPluginDTO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * Get plugin of theme area, include instances.
 * 
 */
@Named("cmsfirmthemeplugins")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/theme/plugins", inherit = true, result = "json-xstream")
public class CMSFirmThemePluginDataservice extends CMSFirmCustomAbstract {

	@Override
	protected WebDataService service(CMSFirm cmsfirm, ServiceDTO cmsDto, List<FirmAreaPluginDTO> cmsFplugins,
			Map<String, String> cmsPlvals, AbstractBaseAction action, Map<String, Object> cmsParams)
			throws WebOSBOException {
		// The list from pluginDetail is wrapped unchanged in a ListWebDataservice. Any selection
		// of plugins or instances happens inside pluginDetail, not here.
		return new ListWebDataservice(pluginDetail(cmsFplugins, cmsDto, action, cmsParams));
	}
}
