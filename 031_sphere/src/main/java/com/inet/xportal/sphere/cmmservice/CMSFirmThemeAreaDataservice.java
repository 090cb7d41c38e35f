/*
 * Returns the area plugin details of the firm's theme as a list. It hands the firm's area plugins,
 * service DTO, action and request parameters straight to the inherited pluginDetail.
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
 * Get components of area plugins, not include instances.
 * 
 */
@Named("cmsfirmthemeareas")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/theme/areas", inherit = true, result = "json-xstream")
public class CMSFirmThemeAreaDataservice extends CMSFirmCustomAbstract {

	@Override
	protected WebDataService service(final CMSFirm cmsfirm, final ServiceDTO cmsDto,
			final List<FirmAreaPluginDTO> cmsFplugins, final Map<String, String> cmsPlvals,
			final AbstractBaseAction action, Map<String, Object> cmsParams) throws WebOSBOException {
		// The list from pluginDetail is wrapped as-is in a ListWebDataservice. No filtering or
		// null check happens in this method.
		return new ListWebDataservice(pluginDetail(cmsFplugins, cmsDto, action, cmsParams));
	}
}
