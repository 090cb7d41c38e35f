/*
 * Answers whether any CMS application has a pending status change, returning the string "YES" or
 * "NO" from CMSApplicationBO.modified. The request parameters are not read, and the request is
 * declared without the transaction flag the other application services set.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsapplicationverify")
@XPortalDataService(roles = "$firm_admin", description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/verify", result = "json-xstream")
public class CMSApplicationVerifyDataservice extends DataServiceMarker {

	@Inject
	private CMSApplicationBO appBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		return new ObjectWebDataservice(appBO.modified() ? "YES" : "NO");
	}

}
