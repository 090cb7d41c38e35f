/*
 * Returns the stored shortcut record for the application named by appname. The lookup runs only
 * when a contextID is given, the application list is non-empty, and appname is either the current
 * application or the pattern of a listed application that has a homepage. Every other case, and a
 * lookup that finds nothing, yields a new empty ApplicationShortcut.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ApplicationShortcutBO;
import com.inet.xportal.nosql.web.model.ApplicationShortcut;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cmmservice.ApplicationAbstraction;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("appshortcutform")
@XPortalDataService(description = "Shortcut service", roles = "$firm_user")
@XPortalPageRequest(uri = "app/shortcut/form", inherit = true, result = "json-xstream")
public class ApplicationShortcutFormDataservice extends ApplicationAbstraction {
	
	@Inject
	private ApplicationShortcutBO shortcutBO;

	@Override
	protected WebDataService applicationFilter(List<ApplicationDTO> apps, AbstractBaseAction action,
			Map<String, Object> params) {
		// Filtered and direct calls share the same logic.
		return service(apps, action, params);
	}


	@Override
	protected WebDataService service(List<ApplicationDTO> apps, AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		String app = XParamUtils.getString("appname", params);
		String contextKey = XParamUtils.getString("contextID", params);
		String application = action.getApplication();
		if (StringUtils.hasLength(contextKey) && StringUtils.hasLength(app) && !CollectionUtils.isEmpty(apps)) {
			List<String> patterns = new ArrayList<String>();
			// The current application is always allowed, even when it has no homepage.
			patterns.add(application);
			for (ApplicationDTO a : apps) {
				if (StringUtils.hasLength(a.getHomepage()) && !patterns.contains(a.getPattern())) { 
					patterns.add(a.getPattern()); 
				}
			}
			// Example: with current app "portal", "crm" having a homepage and "hr" having none,
			// appname "crm" loads its shortcut, while "hr" falls through to the empty one.
			if (patterns.contains(app)) {
				ApplicationShortcut shortcut = shortcutBO.loadByApp(app);
				if (shortcut != null) { return new ObjectWebDataservice(shortcut); }
			}
		}
		return new ObjectWebDataservice(new ApplicationShortcut());
	}

}
