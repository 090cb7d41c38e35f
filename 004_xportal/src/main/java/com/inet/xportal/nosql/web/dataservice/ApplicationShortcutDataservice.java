/*
 * Builds a map of application shortcuts, keyed by application, and caches it in the HTTP session.
 * The cache key is contextID, extended with appname and with the pattern of each listed
 * application that has a homepage. The first request for a key queries the shortcuts for those
 * patterns, runs each shortcut's data service and stores the map in the session. Later requests
 * with the same key get the stored map back without running anything. Both applicationFilter and
 * service end up in the same logic.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ApplicationShortcutBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ApplicationShortcut;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cmmservice.ApplicationAbstraction;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.template.DataSvcContext;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("applicationshortcut")
@XPortalDataService(description = "Shortcut service", roles = "$firm_user")
@XPortalPageRequest(uri = "application/shortcut", inherit = true, result = "json-xstream")
public class ApplicationShortcutDataservice extends ApplicationAbstraction {
	
	private static final Logger logger = LoggerFactory.getLogger(ApplicationShortcutDataservice.class);
	
	@Inject
	private ApplicationShortcutBO shortcutBO;

	@Override
	protected WebDataService applicationFilter(List<ApplicationDTO> apps, AbstractBaseAction action,
			Map<String, Object> params) {
		// Delegates so that filtered and direct calls produce the same result.
		return service(apps, action, params);
	}


	@Override
	protected WebDataService service(List<ApplicationDTO> apps, AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		String contextKey = XParamUtils.getString("contextID", params);
		logger.debug("Context ID {}", contextKey);
		
		String app = action.getApplication();
		Map<String, Object> sdata = new HashMap<String, Object>();
		// Without a contextID or any applications, nothing is queried or cached and an empty map
		// is returned.
		if (StringUtils.hasLength(contextKey) && !CollectionUtils.isEmpty(apps)) {
			List<String> patterns = new ArrayList<String>();
			// The current application is seeded first so its shortcuts are queried even when it
			// has no homepage, and the contains check below skips duplicate patterns.
			patterns.add(app);
			String specific = XParamUtils.getString("appname", params);
			if (StringUtils.hasLength(specific)) {
				// Example: contextID "home", appname "crm", current app "portal", and apps "crm"
				// and "hr" that both have homepages give the key "home/crm/crm/hr".
				contextKey += ("/" + specific);
			}
			for (ApplicationDTO a : apps) {
				if (StringUtils.hasLength(a.getHomepage()) && !patterns.contains(a.getPattern())) { 
					patterns.add(a.getPattern()); 
					contextKey += ("/" + a.getPattern());
				}
			}
			// A map cached under the same key is returned as is, so the shortcut services are not
			// rerun while the session keeps it.
			Object go = action.getHttpServletRequest().getSession().getAttribute(contextKey);
			if (go != null) {
				return new ObjectWebDataservice(go);
			}
			SearchDTO search = shortcutBO.query(patterns);
			if (search != null && search.getTotal() > 0) {
				action.addRedirectParam("application", app);
				for (ApplicationShortcut s : (List<ApplicationShortcut>) search.getItems()) {
					JSONObject item = JSONUtil.getJSONObject(s);
					item.put("prefix", action.getFirmPrefix());
					item.put("icon", s.getIcon());
					item.put("widgetID", s.getWidgetID());
					item.put("service", new JSONObject());
					item.put("application", s.getApplication());
					// When appname names one application, every other shortcut keeps an empty
					// service object and its service is not executed.
					if (StringUtils.hasLength(specific) && !specific.equals(s.getApplication())) {
						sdata.put(s.getApplication(), item);
						continue;
					}
					DataSvcContext ctx = new DataSvcContext(s.getApplication());
					// Each service runs inside its own try, so a failing shortcut keeps its empty
					// service object and the remaining shortcuts still run.
					try { // Prevent error
						logger.debug("Service {} from application {} is executing...", s.getService(), s.getApplication());
						Map sread = action.serviceExecute(s.getService(), ctx);
						// Only the entry keyed by the service name is taken from the returned map.
						if (sread != null && sread.containsKey(s.getService())) {
							item.put("service", JSONUtil.getJSONObject(sread.get(s.getService())));
						}
					} catch (Throwable ex) {
						logger.warn("Execute {} fail", s.getApplication(), ex);
					}
					sdata.put(s.getApplication(), item);
				}
			}
			// The map is stored even when the query found nothing, so an empty result is cached as
			// well.
			action.getHttpServletRequest().getSession().setAttribute(contextKey, sdata);
		}
		return new ObjectWebDataservice(sdata);
	}

}
