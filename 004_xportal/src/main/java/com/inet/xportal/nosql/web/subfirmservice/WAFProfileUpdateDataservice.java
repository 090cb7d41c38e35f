/*
 * Replaces the attributes of an existing WAF profile in the caller's tenant context. Only
 * underscore-prefixed parameters are used. The stored attributes map is cleared and refilled from
 * them, with the underscore stripped from each key. Other stored profile fields are passed back to
 * update unchanged.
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

import org.apache.shiro.util.StringUtils;

/**
 * WAF profile update dataservice
 * 
 */
@Named("wafprofileupdate")
@XPortalDataService(roles = "$sub_admin", description = "WAF Profile service")
@XPortalPageRequest(uri = "system/wafprofile/update", transaction = true, inherit = true, result = "json-xstream")
public class WAFProfileUpdateDataservice extends WAFRuleAbstraction {
	@Inject
	private DeniedProfileBO profileBO;
	
	@Override
	protected WebDataService service(String firmPrefix, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		DeniedProfile profile = null;

		String target = XParamUtils.getString("uuid", params);
		if(StringUtils.hasLength(target)) {
			profile = profileBO.load(firmPrefix, target);
			if(profile != null) {
				// Clearing first makes this a full replacement. An attribute not resent is
				// dropped, and a request with no underscore parameters leaves the map empty.
				profile.getAttributes().clear();
				for(String key : params.keySet()) {
					if(key.startsWith("_")) {
						Object value = params.get(key);
						if(value != null) {
							profile.getAttributes().put(key.substring(1), value);
						}
					}
				}
				
				// The update is keyed by the requested uuid, which load has already matched under
				// this tenant context.
				profileBO.update(target, profile);
			}
		}
		
		// A blank or unknown uuid writes nothing and returns an empty DeniedProfile instead of
		// failing.
		if(profile == null) {
			profile = new DeniedProfile();
		}
		
		return new ObjectWebDataservice(profile);
	}

}
