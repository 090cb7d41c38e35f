/*
 * Lists the modules that provide a given plugin type, selected by the "plugin" parameter, which
 * defaults to "javascript". The result is returned as a JSON list that is never null.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.ModuleBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("systemmoduleplugin")
@XPortalDataService(description = "Module service")
@XPortalPageRequest(uri = "system/module/plugin", inherit = true, result = "json-xstream")
public class ModulePluginTypeDataservice extends DataServiceMarker {

	@Inject
	private ModuleBO moduleBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// A request without a "plugin" parameter therefore behaves like plugin=javascript.
		List<?> models = moduleBO.plugin(XParamUtils.getString("plugin", params, "javascript"));
		// A null from the BO is replaced by an empty list so the response is always an empty or
		// filled list.
		if (models == null) {
			models = new ArrayList<>();
		}
		return new ListWebDataservice(models);
	}

}
