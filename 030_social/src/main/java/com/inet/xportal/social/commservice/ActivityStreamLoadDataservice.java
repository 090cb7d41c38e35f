/*
 * Returns a single activity stream for the activity-load URI. The stream arrives already loaded
 * through the ActivityStreamAbstraction hooks. This class only supplies the loadVerify flag from
 * the request, then passes the stream through socialPolicy before wrapping it as JSON.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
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
@XPortalDataService(roles = "$community", description = "Social Activity service")
@XPortalPageRequest(uri = "social/activity/load", inherit = true, result = "json-xstream")
public class ActivityStreamLoadDataservice extends ActivityStreamAbstraction {

	@Override
	protected boolean loadVerify(String principal, AbstractBaseAction action, Map<String, Object> params) {
		// The flag is false unless the request sends "verify" as true.
		return XParamUtils.getBoolean("verify", params, false);
	}
	
    @Override
    protected WebDataService service(SiteDataModel site, SubFirmProfile subfirm, String organId, Map<String, String> departments, String principal, ActivityStream activityStream,
            AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    	// socialPolicy runs on the stream before it is serialised, as the list services do for
    	// each of their items.
    	socialPolicy(activityStream);
        return new ObjectWebDataservice(activityStream);
    }

}
