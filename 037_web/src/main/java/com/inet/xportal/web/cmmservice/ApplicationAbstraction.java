/*
 * Base for data services that return the installed applications. The final service() takes the
 * list from applications(), appends every cached application whose homepage passes pageVisible()
 * when moduleEnabled() is true, and then applicationFilter() narrows it by the optional "appname"
 * parameter before the subclass's service(list, ...) builds the response. Subclasses can override
 * pageVisible and moduleEnabled; both default to true.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.AppModuleManager;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public abstract class ApplicationAbstraction extends DataServiceMarker {

	protected boolean pageVisible(final String homepage) {
		return true;
	}

	protected boolean moduleEnabled() {
		return true;
	}
	
	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
		final List<ApplicationDTO> applications = applications();

		if (moduleEnabled()) {
			// Applications are appended to the list from applications(), so that list must accept
			// add().
			if (AppModuleManager.INSTANCE.application().cacheSize() > 0) {
				for (String appKey : AppModuleManager.INSTANCE.application().getKeys()) {
					ApplicationDTO appTmp = AppModuleManager.INSTANCE.application().getItem(appKey);
					if (pageVisible(appTmp.getHomepage())) {
						applications.add(appTmp);
					}
				}
			}
		}

		return applicationFilter(applications, action, context);
	}

	protected WebDataService applicationFilter(final List<ApplicationDTO> applications, AbstractBaseAction action, Map<String, Object> context) {
		final String appName = XParamUtils.getString("appname", context);
		// Without "appname", or with no applications, the list is passed on unfiltered.
		if (!StringUtils.hasLength(appName) || applications.size() <= 0) {
			return service(applications, action, context);
		}
		// Only the first application whose pattern equals "appname", ignoring case, is kept; for
		// example, "CRM" matches pattern "crm". If none matches, an empty list goes on.
		for (ApplicationDTO applicationDTO : applications) {
			if (appName.equalsIgnoreCase(applicationDTO.getPattern())) {
				return service(Arrays.asList(applicationDTO), action, context);
			}
		}
		return service(new ArrayList<ApplicationDTO>(), action, context);
	}

	protected abstract WebDataService service(final List<ApplicationDTO> applications, AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException;
}
