/*
 * Deletes the WAF profile with the given uuid within the caller's tenant context and returns it.
 * An unknown or missing uuid is not an error.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.DeniedProfileBO;
import com.inet.xportal.nosql.web.model.DeniedProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Class to remove the WAF profile with specified uuid
 * 
 */
@Named("wafprofiledelete")
@XPortalDataService(roles = "$sub_admin", description = "WAF Profile service")
@XPortalPageRequest(uri = "system/wafprofile/delete", transaction = true, inherit = true, result = "json-xstream")
public class WAFProfileDeleteDataservice extends WAFRuleAbstraction {
	@Inject
	private DeniedProfileBO profileBO;
	
	@Override
	protected WebDataService service(String firmPrefix, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		// Loading by context and uuid first means remove is called only for a profile found under
		// this context, even though remove itself takes just the uuid.
		DeniedProfile profile = profileBO.load(firmPrefix, XParamUtils.getString("uuid", params));
		if(profile != null) {
			profileBO.remove(profile.getUuid());
		} else {
			// When nothing matched, an empty DeniedProfile is returned, so callers must inspect
			// its fields to tell whether a delete happened.
			profile = new DeniedProfile();
		}
		
		return new ObjectWebDataservice(profile);
	}

}
