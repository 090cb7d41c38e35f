/*
 * Handles the tracker/analytics request by turning on the tracker flag of the current action and
 * answering with the fixed text "OK".
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Enables the web tracker for the current request
 * 
 */
@Named("trackeranalytics")
@XPortalDataService(description = "Tracker servive")
@XPortalPageRequest(uri = "tracker/analytics", result = "json-xstream")
public class TrackerAnalyticDataservice extends DataServiceMarker {
	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> request) throws WebOSBOException {
		// The request map is not read, so any parameters sent with the call have no effect on the
		// answer.
		action.setTracker(true);
		return new ObjectWebDataservice<>("OK");
	}
}
