/*
 * Returns the application forms available to the signed-in user, handing the lookup to the
 * injected form business object along with the caller's principal, the group list and a mobile
 * flag read from the request parameters. The result is wrapped whole as a single object response.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ApplicationFormBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * This service used to query all valid application form for the current
 * principal and its groups.
 */
@Named("systemapplicationform")
@XPortalPageRequest(uri = "system/application/form", result = "json-xstream")
@XPortalDataService(roles = { "$firm_user" }, description = "Application Form service")
public class ApplicationFormDataservice extends DataServiceMarker {

	@Inject
	private ApplicationFormBO formBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> xViewParam) throws WebOSBOException {
		// The mobile parameter defaults to false when absent, and the comma-separated group string
		// becomes a list, so "sales,hr" is passed as [sales, hr].
		return new ObjectWebDataservice(formBO.query(
				XParamUtils.getBoolean("mobile", xViewParam, false),
				SecurityUtil.getPrincipal(),
				CollectionUtils.asList(SecurityUtil.getGroup().split(","))));
	}

}
