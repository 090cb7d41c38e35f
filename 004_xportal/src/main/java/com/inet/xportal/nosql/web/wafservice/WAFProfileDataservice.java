/*
 * Lists the WAF denied profiles of the current web context through DeniedProfileBO and returns
 * them as JSON, optionally narrowed by profile name.
 */
package com.inet.xportal.nosql.web.wafservice;

import com.inet.xportal.nosql.web.bo.DeniedProfileBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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

/**
 * waf service
 * 
 */
@Named("wafprofilelist")
@XPortalDataService(roles = "$firm_admin", description = "WAF Profile service")
@XPortalPageRequest(uri = "system/wafprofile/list", result = "json-xstream")
public class WAFProfileDataservice extends DataServiceMarker {

	@Inject
	private DeniedProfileBO profileBO;


	/* (non-Javadoc)
	 * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected WebDataService service(AbstractBaseAction baseAction, final Map<String, Object> params) throws WebOSBOException {

		String name = XParamUtils.getString("name", params);
		// A non-empty name parameter, such as PATTERN, switches the lookup to queryByName; a
		// missing or empty one returns every profile of the firm.
		if(StringUtils.hasLength(name)){
			return new ObjectWebDataservice(profileBO.queryByName(WebContext.INSTANCE.cache().getWebContext(), name));
		}
		// Both queries take the firm context from the same cache, which is the scope the create
		// service stamps on each profile.
		return new ObjectWebDataservice(profileBO.query(WebContext.INSTANCE.cache().getWebContext()));
	}

}
