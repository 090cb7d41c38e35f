/*
 * Creates a WAF profile for the caller's tenant context. Parameters are bound to a DeniedProfile.
 * Each non-null parameter whose name starts with an underscore is also copied into the profile's
 * attributes map under its name without the underscore. The profile is then stamped with the
 * context, stored, and returned with its new uuid.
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Class to create WAF profile dataservice
 * 
 */
@Named("wafprofilecreate")
@XPortalDataService(roles = "$sub_admin", description = "WAF Profile service")
@XPortalPageRequest(uri = "system/wafprofile/create", transaction = true, inherit = true, result = "json-xstream")
public class WAFProfileCreateDataservice extends WAFRuleAbstraction {
	@Inject
	private DeniedProfileBO profileBO;
	
	@Override
	protected WebDataService service(String firmPrefix, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		DeniedProfile profile = actionCaller.getModel(DeniedProfile.class, params);
		
		for(String key : params.keySet()) {
			if(key.startsWith("_")) {
				Object value = params.get(key);
				if(value != null) {
					// For example, a parameter _maxHits with value 10 becomes attribute maxHits =
					// 10, while a parameter maxHits without the underscore is not copied. A null
					// value is skipped entirely.
					profile.getAttributes().put(key.substring(1), value);
				}
			}
		}
		
		// The context is set after binding and attribute copying, so it overrides any firm context
		// sent in params.
		profile.setFirmContext(firmPrefix);
		profile.setUuid(profileBO.add(profile));
		
		return new ObjectWebDataservice(profile);
	}

}
