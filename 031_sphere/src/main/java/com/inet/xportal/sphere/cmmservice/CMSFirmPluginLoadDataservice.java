/*
 * Returns the package metadata of one plugin named by the pluginName request parameter, but only
 * when that name appears among the firm's area plugins passed in by the base class. The name is
 * first matched against cmsFplugins, and packageBO.loadPluginByName then loads the package. With
 * no match, an empty CMSPackage is returned.
 */
package com.inet.xportal.sphere.cmmservice;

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
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Get plugin metadata by specified plugin name.
 * 
 */
@Named("cmsfirmpluginload")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/plugin/load", inherit = true, result = "json-xstream")
public class CMSFirmPluginLoadDataservice extends CMSFirmCustomAbstract {

	@Override
	protected WebDataService service(CMSFirm cmsfirm, ServiceDTO cmsDto, List<FirmAreaPluginDTO> cmsFplugins,
			Map<String, String> cmsPlvals, AbstractBaseAction action, Map<String, Object> cmsParams)
			throws WebOSBOException {
		String pluginName = XParamUtils.getString("pluginName", cmsParams);
		// A missing or empty name records a field error but does not end the method. The loop
		// below still runs with that value.
		if (!StringUtils.hasLength(pluginName)) {
			logger.error("Plugin name of custom area is required.");
			action.fieldError("PLUGIN_NAME", "PLUGIN_NAME_MISSED");
		}
		CMSPackage cmsp = null;
		// Each entry whose name matches triggers a load, so duplicate names in cmsFplugins load
		// the same package again and the last load is kept.
		for (FirmAreaPluginDTO areaPlugin : cmsFplugins) {
			if (areaPlugin.getPluginName().equals(pluginName)) {
				cmsp = packageBO.loadPluginByName(pluginName);
			}
		}
		// An empty CMSPackage stands for no matching area plugin or a load that returned null.
		return new ObjectWebDataservice(cmsp == null ? new CMSPackage() : cmsp);
	}
}
