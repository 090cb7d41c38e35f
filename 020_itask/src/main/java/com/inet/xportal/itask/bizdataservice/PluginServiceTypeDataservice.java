/*
 * Lists plugin service registrations held by PluginServiceManager, choosing one of three modes by
 * the "plugin" and "type" parameters. With both given, it returns the single DTO stored under the
 * key built from them. With only a plugin, it returns every DTO whose key matches that plugin and
 * the DTO's own type. Otherwise it returns all of them.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.xportal.itask.cache.PluginServiceManager;
import com.inet.xportal.itask.data.PluginServiceDTO;
import com.inet.xportal.itask.data.PluginServiceType;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The plugin information loading service for plugin developer
 * 
 *
 */
@Named("firmtaskpluginsvctype")
@XPortalDataService(description = "Plugin service")
@XPortalPageRequest(uri = "firmtask/plugin/svctype", inherit = true, result = "json-xstream")
public class PluginServiceTypeDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> requestParams)
			throws WebOSBOException {
		String typeName = XParamUtils.getString("type", requestParams);
		String plugin = XParamUtils.getString("plugin", requestParams);
		List<PluginServiceDTO> results = new ArrayList<>();
		// A type given without a plugin does not filter anything; it falls to the last branch and
		// returns every registration.
		if (StringUtils.hasLength(plugin) && StringUtils.hasLength(typeName)) {
			PluginServiceType type;
			try {
				// valueOf needs the exact enum constant name; any other text raises
				// IllegalArgumentException and gives an empty list.
				type = PluginServiceType.valueOf(typeName);
			} catch (IllegalArgumentException ex) {
				return new ListWebDataservice(results);
			}
			String key = PluginServiceManager.INSTANCE.keyBuilder(plugin, type);
			// An empty built key or an unregistered key also ends with an empty list at the end of
			// the method.
			if (StringUtils.hasLength(key) && PluginServiceManager.INSTANCE.service().contains(key)) {
				PluginServiceDTO dto = PluginServiceManager.INSTANCE.service().getItem(key);
				return new ObjectWebDataservice(dto);
			}
		} else if (StringUtils.hasLength(plugin)) {
			// Each key is rebuilt from the requested plugin and the stored DTO's type, and the DTO
			// is kept only when that rebuilt key equals the stored key.
			for (String key : PluginServiceManager.INSTANCE.service().getKeys()) {
				PluginServiceDTO dto = PluginServiceManager.INSTANCE.service().getItem(key);
				if (key
						.equals(PluginServiceManager.INSTANCE.keyBuilder(plugin, dto.getType()))) {
					results.add(dto);
				}
			}
		} else {
			for (String key : PluginServiceManager.INSTANCE.service().getKeys()) {
				PluginServiceDTO dto = PluginServiceManager.INSTANCE.service().getItem(key);
				results.add(dto);
			}
		}
		return new ListWebDataservice(results);
	}

}
