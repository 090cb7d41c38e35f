/*
 * Returns one activity stream as JSON for the activity load request. ActivityStreamAbstraction
 * loads the stream before service runs. loadVerify answers the base class with the "verify"
 * request parameter, which defaults to false.
 */
package com.inet.xportal.social.dataservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.commservice.ActivityStreamAbstraction;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("socialactivityload")
@XPortalDataService(description = "Social Activity service")
@XPortalPageRequest(uri = "social/activity/load", result = "json-xstream", inherit = true)
public class ActivityStreamLoadDataservice extends ActivityStreamAbstraction {

	@Override
	protected boolean loadVerify(final String principal, final AbstractBaseAction action,
			final Map<String, Object> params) {
		return XParamUtils.getBoolean("verify", params, false);
	}

	@Override
	protected WebDataService service(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final String organId, final Map<String, String> departments, final String principal,
			final ActivityStream activityStream, final AbstractBaseAction action, final Map<String, Object> params)
			throws WebOSBOException {
		// The inherited socialPolicy step runs on the loaded stream before it is wrapped. The same
		// object is then serialized, so whatever that step sets on it appears in the response.
		socialPolicy(activityStream);
		return new ObjectWebDataservice(activityStream);
	}
}
