/*
 * Answers the "request/counter" page request with a firm's request and session counts as a JSON
 * object. The caller's firm prefix is mapped to an organisation id, and the business object
 * returns the two counts as an array. The counts are copied into a FirmRequestCount, which is
 * wrapped for the response.
 */
package com.inet.xportal.analysis.web.cmmservice;

import com.inet.xportal.analysis.web.bo.FirmRequestCountBO;
import com.inet.xportal.analysis.web.model.FirmRequestCount;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("reqcounter")
@XPortalDataService(description = "Counter service")
@XPortalPageRequest(uri = "request/counter", inherit = true, result = "json-xstream")
public class RequestCounterDataservice extends DataServiceMarker {

	@Inject
	private FirmRequestCountBO countBO;

	@Override
	protected WebDataService service(AbstractBaseAction baseAction, Map<String, Object> params) throws WebOSBOException {

		// Element 0 of the returned array is the request count and element 1 is the session count,
		// so the array must hold at least two entries.
		int[] counter = countBO.count(OrganizationManager.INSTANCE.getOrganId(baseAction.getFirmPrefix()));
		FirmRequestCount _instance = new FirmRequestCount();
		_instance.setRequest(counter[0]);
		_instance.setSession(counter[1]);

		// When no count exists, count gives {0, 0}, so the JSON result always carries an object,
		// never null.
		if (_instance == null) {
			_instance = new FirmRequestCount();
		}

		return new ObjectWebDataservice(_instance);
	}

}
