/*
 * Returns the current principal's login records as paged JSON at the analysis/page/loginrequest
 * URI, for callers holding the $community role.
 */
package com.inet.xportal.analysis.web.cmmservice;

import com.inet.xportal.analysis.web.bo.UserLoginRequestBO;
import com.inet.xportal.analysis.web.model.UserLoginRequest;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * login data service 
 *
 */
@Named("analysisloginrequest")
@XPortalDataService(roles = {"$community"}, description = "Web Request Hit service")
@XPortalPageRequest(uri="analysis/page/loginrequest", inherit=true, result="json-xstream")
public class UserLoginRequestDataservice extends DataServiceMarker {
	
	@Inject
	private UserLoginRequestBO  requestBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> extraParam)
			throws WebOSBOException {
		// Page defaults to 0 and size to 20. page*limit turns the page into the row offset that
		// loginReport expects; for example, page 1 with size 20 skips 20 rows. A null result
		// becomes an empty SearchDTO.
		int page= getPageNumber(extraParam, 0);
		int limit = getPageSize(extraParam, 20);
		SearchDTO<UserLoginRequest> data = requestBO.loginReport(SecurityUtil.getPrincipal(), page*limit, limit);
		if(data==null) {
			data = new SearchDTO<UserLoginRequest>();
		}
		return new ObjectWebDataservice(data);
	}
	
	
}
