/*
 * Builds the JSON for a dynamic plugin area, keyed by firm, theme, plugin name and page URI, and
 * keeps each built result as a string in the web content cache. An empty plugin name, or no stored
 * record for either the page or the theme default, yields a blank CMSPluginDynamic rendered with
 * active set to true. Otherwise the record's content, its language-dependent keys and its asset
 * data are merged into one JSON object.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.sphere.bo.CMSPluginDynamicBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPluginDynamic;
import com.inet.xportal.sphere.utils.CMSDynamicUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("cmsplugindynamicload")
@XPortalDataService(description = "CMS Community service")
@XPortalPageRequest(uri = "cms/plugindynamic/load", inherit = true, result = "json-xstream")
public class CMSPluginDynamicLoadService extends CMSFirmThemeAbstract {

	@Inject
	private CMSPluginDynamicBO dynamicBO;

	@Override
	protected WebDataService service(CMSFirm firm, ServiceDTO serviceDto, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// The "" default makes an absent parameter behave exactly like an empty one.
		String pluginName = XParamUtils.getString("plugin", parameters, "");
		if (!StringUtils.hasLength(pluginName)) {
			return new ObjectWebDataservice(emptyCMSPlugin());
		}
		String pageURI = pageUri(serviceDto, action, parameters);
		logger.debug("Page {} of {} plugin", pageURI, pluginName);

		// look into cache
		String key = DynamicAssetService.assetCacheKey(firm, serviceDto.getTheme(), pluginName, "--", action.getMultilangual(), pageURI);
		// The key includes the language and the page URI, so the same plugin shown on two pages or
		// in two languages is cached as separate entries; the cached text is parsed back into a
		// fresh JSONObject on each hit.
		if (WebContentManager.INSTANCE.cache().contains(key)) {
			return new ObjectWebDataservice(JSONObject.fromObject(WebContentManager.INSTANCE.cache().getItem(key)));
		}

		// search data
		CMSPluginDynamic dynamic = dynamicBO.load(firm.getPrefix(), serviceDto.getTheme(), pluginName, pageURI);
		logger.debug("Firm {} theme " + serviceDto.getTheme() + " found {}", firm.getPrefix(), dynamic);
		if (dynamic == null) {
			// The default lookup ignores the page URI, so it supplies one area shared by every
			// page of the theme that has no page-specific record.
			dynamic = dynamicBO.loadDefault(firm.getPrefix(), serviceDto.getTheme(), pluginName);
			logger.debug("loadDefault area of page found {}", dynamic);
			if (dynamic == null) {
				return new ObjectWebDataservice(emptyCMSPlugin());
			}
		}

		// loading done here
		JSONObject json = CMSDynamicUtil.contentBuilder(dynamic);
		json.put("keys", CMSDynamicUtil.contentKeys(dynamic, action.getMultilangual()));
		// Asset data is loaded per language through the inherited dynamic() helper, which is why
		// the language is also part of the cache key.
		json.put("assetData", dynamic().loadAsset(firm, action.getMultilangual(), dynamic));
		json.put("active", true);

		// put into cache
		WebContentManager.INSTANCE.cache().setItem(key, json.toString());

		return new ObjectWebDataservice(json);
	}

	/**
	 * Blank plugin content with active forced to true, returned for empty names and missing
	 * records alike.
	 */
	private JSONObject emptyCMSPlugin() {
		JSONObject json = CMSDynamicUtil.contentBuilder(new CMSPluginDynamic());
		json.put("active", true);
		return json;
	}

}
