/*
 * Shared base for firm services that manage custom plugin pages within a theme. It resolves the
 * theme for a request, either from the second element of a String[] business value or from the
 * "theme" parameter. The theme is accepted only when it appears among the themes available for the
 * service, and subclasses supply the key for that check through serviceTheme. The class also
 * offers helpers that read the prefix and provider, list plugin pages and add a custom page. These
 * helpers fetch the page and asset stores from the per-request context.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.PluginAssetBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.model.PluginAsset;
import com.inet.xportal.nosql.web.bo.PagePluginCustomBO;
import com.inet.xportal.nosql.web.model.PagePluginCustom;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Firm custom plugin abstraction service.
 * 
 * @param <T>
 * 
 * 
 */
public abstract class FirmCustomPluginAbstraction<T> extends
		FirmThemeAbstraction<T> {

	/**
	 * The store is looked up by name on each call rather than injected, so each use gets the
	 * instance bound to the current request context.
	 */
	protected final PagePluginCustomBO getPluginBO() {
		return WebContext.INSTANCE.requestContext(
				"PagePluginCustomBO", PagePluginCustomBO.class);
	}

	protected final PluginAssetBO getAssetBO() {
		return WebContext.INSTANCE.requestContext(
				"PluginAssetBO", PluginAssetBO.class);
	}

	/**
	 * Subclasses return the key passed to availableThemes to find the themes allowed for this
	 * service and business data.
	 */
	protected abstract String serviceTheme(FirmService service, T data);

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.FirmThemeAbstraction#themeBiz(com.inet.xportal.module.web.model.FirmInformation,
	 *      com.inet.xportal.module.web.model.FirmService, java.lang.Object,
	 *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected String themeBiz(FirmInformation information, FirmService service,
			T data, AbstractBaseAction action, Map<String, Object> parameter)
			throws WebOSBOException {
		/* 1. get theme */
		final String theme;
		// The instanceof test already excludes null. A String[] must have at least two elements,
		// and index 1 holds the theme, as getBiz in FirmCustomPluginListDataservice builds it.
		if (data != null && data instanceof String[]) {
			theme = ((String[]) data)[1];
		} else {
			theme = XParamUtils.getString("theme", parameter, "");
		}
		/* 2. validate if theme is empty */
		if (!StringUtils.hasLength(theme)
				|| !availableThemes(service, serviceTheme(service, data))
						.containsKey(theme)) {
			// An empty theme, or one that is not a key in the available map, records
			// SERVICE_THEME_MISSED and returns an empty string instead of a theme.
			logger.error("Firm service is not registered with theme: {}", theme);
			action.fieldError("SERVICE", "SERVICE_THEME_MISSED");
			return "";
		}
		return theme;
	}

	/**
	 * A "prefix" request parameter overrides the prefix derived from the site and firm.
	 */
	protected String getFirmPrefix(SiteDataModel site, SubFirmProfile firm,
			AbstractBaseAction action, Map<String, Object> parameter) {
		return XParamUtils.getString("prefix", parameter,
				getFirmPrefix(site, firm));
	}

	protected String getProvider(AbstractBaseAction action,
			Map<String, Object> parameter) throws WebOSBOException {
		// A missing provider records PLUGIN_PROVIDER_MISSED, but the method still returns whatever
		// value it read.
		String provider = XParamUtils.getString("provider", parameter);
		if (!StringUtils.hasLength(provider)) {
			logger.error("Provider is required");
			action.fieldError("PLUGIN", "PLUGIN_PROVIDER_MISSED");
		}
		return provider;
	}

	protected final List<JSONObject> pluginPages(String organId,
			String application, String theme) throws WebOSBOException {
		return getPluginBO().pluginBO.pluginPages(organId, application, theme);
	}

	protected final PagePluginCustom addCustomPage(String organId,
			String prefix, String provider, String application, String theme,
			String area, String page, String plugin, AbstractBaseAction action,
			Map<String, Object> parameter) throws WebOSBOException {
		// The asset ties the plugin to the organization and application; its plugin id and name
		// are what the new page stores.
		PluginAsset asset = getAssetBO().loadByPlugin(organId, application,
				plugin);
		if (asset == null) {
			// Records PLUGIN_BOUGHT_MISSED on the action when the organization holds no asset for
			// this plugin.
			logger.error("Plugin is not bought yes.");
			action.fieldError("PLUGIN", "PLUGIN_BOUGHT_MISSED");
		}
		return getPluginBO().pageAdd(organId, prefix, application,
				action.getMultilangual(), provider, theme, area, page,
				asset.getPluginID(), asset.getPluginName());
	}

	/**
	 * Overload for callers that already hold the asset, so no purchase lookup is made.
	 */
	protected final PagePluginCustom addCustomPage(String organId,
			String prefix, String provider, String application, String theme,
			String area, String page, PluginAsset asset)
			throws WebOSBOException {
		return getPluginBO().pageAdd(organId, prefix, application,
				action.getMultilangual(), provider, theme, area, page,
				asset.getPluginID(), asset.getPluginName());
	}
}
