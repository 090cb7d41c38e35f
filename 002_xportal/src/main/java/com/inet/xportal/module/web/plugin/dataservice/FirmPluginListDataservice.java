/*
 * Lists marketplace plugins for the firm's plugin asset groups. It picks an application id,
 * queries plugin assets for the organization filtered by the "theme" and "area" params, and, when
 * any groups come back, turns them into plugin ids. Those ids go into the request map that the
 * marketplace plugin query reads.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.PluginAssetBO;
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

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

@Named("firmpluginlist")
@XPortalPageRequest(uri = "firmplugin/list", result = "json-xstream", inherit = true)
@XPortalDataService(roles = "$firm_user", description = "Firm service")
public class FirmPluginListDataservice extends PluginSubfirmAbstraction {

	@Inject
	private PluginAssetBO				assetBO;

	@Override
	protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		// By default the application comes from the action. A "$sub_admin" may instead name any
		// application through the "appname" param.
		String uid = action.getApplication();
		if (action.matchedRoles("$sub_admin")) {
			uid = XParamUtils.getString("appname", inputParams);
		}
		List groups = assetBO.query(FirmServiceUtil.getOrganId(siteDataModel, doamin), uid, //
				XParamUtils.getString("theme", inputParams), XParamUtils.getString("area", inputParams));

		// When no group matches, the result is an empty JSON object and the marketplace is not
		// queried.
		if (!CollectionUtils.isEmpty(groups)) {
			// The ids are written into the shared input map before the query, because pluginQuery
			// receives that same map and reads "pluginByIds" from it.
			inputParams.put("pluginByIds", themeApp().pluginIds(groups));
			// The cast assumes pluginQuery returns a JSONObject; any other type throws
			// ClassCastException.
			JSONObject content = (JSONObject) marketplace().pluginQuery(inputParams);
			return new ObjectWebDataservice(content);
		} else {
			return new ObjectWebDataservice(new JSONObject());
		}
	}
}
