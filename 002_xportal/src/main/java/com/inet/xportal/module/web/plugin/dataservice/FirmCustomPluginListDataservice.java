/*
 * Lists the custom plugin pages of a firm service for a theme on "customplugin/list". getBiz packs
 * the action's application and the requested theme into a two-element array. The base class reads
 * element 1 as the theme and, through serviceTheme, uses element 0 to get the service key for
 * checking that theme. service then lists the pages for that application and theme.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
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

import net.sf.json.JSONObject;

/**
 * Firm custom plugin list service.
 * 
 * 
 */
@Named("custompluginlist")
@XPortalDataService(roles = "$firm_user", description = "Firm service")
@XPortalPageRequest(uri = "customplugin/list", inherit = true, result = "json-xstream")
public class FirmCustomPluginListDataservice extends
		FirmCustomPluginAbstraction<String[]> {

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.PluginServiceAbstraction#getBiz(com.inet.xportal.module.web.model.FirmInformation,
	 *      com.inet.xportal.module.web.model.FirmService,
	 *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected final String[] getBiz(FirmInformation information,
			FirmService service, AbstractBaseAction action,
			Map<String, Object> parameter) throws WebOSBOException {
		// Element order matters: index 0 is the application and index 1 is the theme read by
		// themeBiz. A missing theme becomes "", which themeBiz rejects.
		return new String[] { action.getApplication(),
				XParamUtils.getString("theme", parameter, "") };
	}

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.FirmCustomPluginAbstraction#serviceTheme(com.inet.xportal.module.web.model.FirmService,
	 *      java.lang.Object)
	 */
	@Override
	protected final String serviceTheme(FirmService service, String[] data) {
		// The service id is derived from the application held in data[0].
		return this.getServiceID(service, data[0]);
	}

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.FirmServiceAbstraction#service(com.inet.xportal.module.web.model.FirmInformation,
	 *      com.inet.xportal.module.web.model.FirmService, java.lang.Object,
	 *      java.lang.String, com.inet.xportal.web.action.AbstractBaseAction,
	 *      java.util.Map)
	 */
	@Override
	protected final WebDataService service(FirmInformation information,
			FirmService service, String[] biz, String theme,
			AbstractBaseAction action, Map<String, Object> parameter)
			throws WebOSBOException {
		// Pages are listed with an empty organization argument, the application from biz[0] and
		// the theme argument passed into this method.
		List<JSONObject> plugins = pluginPages("", biz[0], theme);
		return new ObjectWebDataservice(plugins);
	}
}
