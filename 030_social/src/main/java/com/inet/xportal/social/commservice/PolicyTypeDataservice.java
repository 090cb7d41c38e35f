/*
 * Answers the policy type request with the sharing policy names the current principal may pick, as
 * a JSON list of strings.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.data.PolicyType;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Named;

@Named("socialpolicytype")
@XPortalDataService(description = "Social Member service", roles = "$community")
@XPortalPageRequest(uri = "social/policy/type", result = "json-xstream", inherit = true)
public class PolicyTypeDataservice extends SocialBaseAbstraction {

	@Override
	protected WebDataService service(final SiteDataModel dataModel, final SubFirmProfile subFirmProfile,
			final String organId, final Map<String, String> departments, final String principal,
			final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
		// isEmployee is true only when the principal differs from organId. In the collaboration
		// firm getOrganId returns the principal itself, so such a user gets only ["FRIEND"]. A
		// user whose principal differs from the organization id, such as "bob" in organization
		// "acme", gets ["FRIEND", "COMPANY"].
		return new ListWebDataservice<String>(isEmployee(organId, principal)
				? Arrays.asList(PolicyType.FRIEND.name(), PolicyType.COMPANY.name())
				: Arrays.asList(PolicyType.FRIEND.name()));
	}
}
