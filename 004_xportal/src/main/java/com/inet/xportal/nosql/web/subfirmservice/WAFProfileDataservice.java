/*
 * Lists WAF profiles of the caller's tenant context, optionally narrowed to one name. With a
 * non-empty name parameter the lookup goes through queryByName, otherwise through query. A null
 * result from either is replaced with an empty SearchDTO, so the response always holds an object.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.DeniedProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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
 * WAF Firewall profile DataService
 * 
 */
@Named("wafprofilelist")
@XPortalDataService(roles = "$sub_admin", description = "WAF Profile service")
@XPortalPageRequest(uri = "system/wafprofile/list", inherit = true, result = "json-xstream")
public class WAFProfileDataservice extends WAFRuleAbstraction {

	@Inject
	private DeniedProfileBO profileBO;
	
	@Override
	protected WebDataService service(String firmPrefix, AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		String identity = XParamUtils.getString("name", params);
		// hasLength is false for both a missing and an empty name. So name= with no value lists
		// every profile of the context instead of searching for an empty name.
		SearchDTO<DeniedProfile> profiles = StringUtils.hasLength(identity) 
				? profileBO.queryByName(firmPrefix, identity) 
				: profileBO.query(firmPrefix);
		
		if(profiles == null) {
			profiles = new SearchDTO<DeniedProfile>();
		}
		
		return new ObjectWebDataservice(profiles);
	}

}
