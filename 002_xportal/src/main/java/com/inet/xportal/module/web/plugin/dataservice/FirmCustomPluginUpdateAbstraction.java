/*
 * Adds a custom plugin page for a firm service. It reads the area, page id and custom plugin id
 * from the request and records a field error for each one that is missing. It then calls
 * addCustomPage with the firm's organization id and URI prefix, the provider, the application
 * chosen by the subclass through getApplication, and the theme. A null result is replaced by an
 * empty PagePluginCustom before it is returned as JSON.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.nosql.web.model.PagePluginCustom;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import org.apache.shiro.util.StringUtils;

/**
 * Firm custom plugin update abstraction service.
 * 
 * @param <T>
 * 
 * 
 */
public abstract class FirmCustomPluginUpdateAbstraction<T> extends
		FirmCustomPluginAbstraction<T> {

	/**
	 * Subclasses decide which application the new page belongs to, and may use the business data T
	 * to do so.
	 */
	protected abstract String getApplication(FirmInformation information,
			FirmService service, T data, AbstractBaseAction action,
			Map<String, Object> parameter) throws WebOSBOException;

	/**
	 * 
	 * @see com.inet.xportal.module.web.plugin.dataservice.FirmServiceAbstraction#service(com.inet.xportal.module.web.model.FirmInformation,
	 *      com.inet.xportal.module.web.model.FirmService, Object,
	 *      java.lang.String, com.inet.xportal.web.action.AbstractBaseAction,
	 *      java.util.Map)
	 */
	@Override
	protected final WebDataService service(FirmInformation information,
			FirmService service, T data, String theme,
			AbstractBaseAction action, Map<String, Object> parameter)
			throws WebOSBOException {
		/* 1. get area */
		String area = XParamUtils.getString("area", parameter);
		// Each check only records an error and carries on, so every missing field can be reported
		// together, provided fieldError returns normally.
		if (!StringUtils.hasLength(area)) {
			logger.error("Area is required");
			action.fieldError("PLUGIN", "PLUGIN_AREA_MISSED");
		}
		/* 2. get page */
		String page = XParamUtils.getString("pageID", parameter);
		if (!StringUtils.hasLength(page)) {
			logger.error("Page is required");
			action.fieldError("PLUGIN", "PLUGIN_PAGE_MISSED");
		}
		/* 3. get plugin */
		String plugin = XParamUtils.getString("customID", parameter);
		// "customID" is the plugin id that addCustomPage checks against the organization's
		// purchased assets.
		if (!StringUtils.hasLength(plugin)) {
			logger.error("Plugin is required");
			action.fieldError("PLUGIN", "PLUGIN_ID_MISSED");
		}
		/* 4. add custom page */
		PagePluginCustom pluginCustom = addCustomPage(information.getOrganId(),
				information.getUriPrefix(), getProvider(action, parameter),
				getApplication(information, service, data, action, parameter),
				theme, area, page, plugin, action, parameter);
		// Substituting an empty object guarantees a non-null response body.
		if (pluginCustom == null) {
			pluginCustom = new PagePluginCustom();
		}
		return new ObjectWebDataservice(pluginCustom);
	}
}
