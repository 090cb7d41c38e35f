/*
 * Reports request, session and sscount counters for the caller's organization and an application
 * code, as a JSON array of PairValueGroup entries. Request counts come from FirmRequestCountBO and
 * session counts from FirmSessionCountBO, both keyed by the same organization id and application
 * code.
 */
package com.inet.xportal.analysis.web.dataservice;

import com.inet.xportal.analysis.web.bo.FirmRequestCountBO;
import com.inet.xportal.analysis.web.bo.FirmSessionCountBO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("reqcounter")
@XPortalDataService(description = "Counter service")
@XPortalPageRequest(uri = "request/counter", inherit = true, result = "json-xstream")
public class RequestCounterDataservice extends DataServiceMarker {

	@Inject
	private FirmRequestCountBO countBO;
	@Inject
	private FirmSessionCountBO sessionBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> extraParam) throws WebOSBOException {
		// When no application parameter is given, the application from the web context cache is
		// used.
		String libCode = XParamUtils.getString("application", extraParam);
		if (!StringUtils.hasLength(libCode)) {
			libCode = WebContext.INSTANCE.cache().getApplication();
		}
		// The action's firm prefix is resolved to an organization id before any counting.
		String firmPrefix = OrganizationManager.INSTANCE.getOrganId(action.getFirmPrefix());
		int[] counter = countBO.count(firmPrefix, libCode);
		int session = sessionBO.count(firmPrefix, libCode);
		// The first element of the request counter is reported as request and the second as
		// sscount; all values are sent as strings.
		PairValueGroup[] data = new PairValueGroup[] {
				new PairValueGroup(firmPrefix, "request", counter[0] + ""),
				new PairValueGroup(firmPrefix, "session", session + ""),
				new PairValueGroup(firmPrefix, "sscount", counter[1] + ""), };
		return new ObjectWebDataservice(data);
	}

}
