/*
 * Returns the areas the marketplace defines for one theme, named by the "theme" param. It returns
 * an empty JSON object when no theme is given.
 */
package com.inet.xportal.module.web.plugin.dataservice;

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

import org.apache.shiro.util.StringUtils;

@Named("marketplacethemeareas")
@XPortalPageRequest(uri = "marketplace/themeareas", result = "json-xstream", inherit = true)
@XPortalDataService(description = "Theme service")
public class MarketplaceThemeAreasDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		String uid = XParamUtils.getString("theme", inputParams);
		// The check rejects both a missing param and an empty string before the marketplace is
		// queried.
		if (StringUtils.hasLength(uid)) {
			// The full input map is passed along with the theme name, so other params reach
			// themeAreas as well.
			return new ObjectWebDataservice(marketplace().themeAreas(uid, inputParams));
		}
		return new ObjectWebDataservice(new JSONObject());
	}
}
