/*
 * Lists the theme plugins available to the firm. It asks the theme app for a theme map keyed by
 * name, using organization id, firm prefix and application id, then fetches marketplace details
 * for those names.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

@Named("firmthemelist")
@XPortalPageRequest(uri = "firmtheme/list", result = "json-xstream", inherit = true)
@XPortalDataService(roles = "$firm_user", description = "Firm service")
public class FirmThemeListDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		String uid = action.getApplication();
		// A "$sub_admin" can choose the application through "appname". Other users stay on the
		// action's own application.
		if (action.matchedRoles("$sub_admin")) {
			uid = XParamUtils.getString("appname", inputParams);
		}
		Map themes = themeApp().theme(FirmServiceUtil.getOrganId(siteDataModel, doamin), action.getFirmPrefix(), uid);
		// A null or empty map yields an empty JSON object, and the marketplace is not called.
		if (!CollectionUtils.isEmpty(themes)) {
			logger.debug("Theme list {}", themes);
			// Only the map's keys, the theme names, are sent. The cast assumes the marketplace
			// returns a JSONObject.
			JSONObject plugins = (JSONObject) marketplace().themeByNames(themes.keySet());
			return new ObjectWebDataservice(plugins);
		}
		return new ObjectWebDataservice(new JSONObject());
	}
}
