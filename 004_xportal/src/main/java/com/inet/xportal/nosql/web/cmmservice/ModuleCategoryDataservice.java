/*
 * Returns module records for one of two cases. With a category parameter, it returns that site's
 * modules in that category. Without one, it returns the modules listed by the configured site
 * handler. Either result is wrapped as a single JSON object.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.ModuleBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("modulecategory")
@XPortalDataService(description = "Module service")
@XPortalPageRequest(uri = "system/module/category", inherit = true, result = "json-xstream")
public class ModuleCategoryDataservice extends DataServiceMarker {

	@Inject
	private ModuleBO moduleBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String category = XParamUtils.getString("category", params);
		// A null or empty category selects the configuration-driven branch, so the site ID is used
		// only when a category is given.
		if (StringUtils.hasLength(category)) {
			return new ObjectWebDataservice(moduleBO.query(action.getSiteID(), category));
		} else {
			// This query ignores the action's site and depends only on the module list in the
			// loaded configuration.
			return new ObjectWebDataservice(moduleBO.query(ConfigureLoader.INSTANCE.ini().getSiteHandler().getModules()));
		}
	}

}
