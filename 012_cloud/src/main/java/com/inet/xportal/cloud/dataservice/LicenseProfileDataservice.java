/*
 * Serves a paged list of service restriction records to cloud administrators. Paging values and an
 * optional keyword are read from the request parameters and passed to
 * ServiceRestrictBO.queryByName, whose search result is returned as JSON.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.bo.ServiceRestrictBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Represent dataservice check service restrict status of all available firm.
 * 
 *
 */

@Named("cloudlicenseprofilelist")
@XPortalDataService(roles = { "$cloud_admin" }, description = "Firm Labor service")
@XPortalPageRequest(uri = "cloud/license/profilelist", result = "json-xstream")
public class LicenseProfileDataservice extends DataServiceMarker {

	@Inject
	private ServiceRestrictBO licenseBO;

	@Override
	protected WebDataService service(AbstractBaseAction _action, Map<String, Object> _params) throws WebOSBOException {
		// The defaults are a page size of 20 and a zero-based page number of 0.
		int _pageSize = XParamUtils.getInteger("pageSize", _params, 20);
		int _pageNumber = XParamUtils.getInteger("pageNumber", _params, 0);

		// The page number becomes a record offset: pageNumber 2 with pageSize 20 skips 40 records.
		// A keyword, when present, is matched against firm IDs.
		return new ObjectWebDataservice(
				licenseBO.queryByName(XParamUtils.getString("keyword", _params), _pageNumber * _pageSize, _pageSize));
	}

}
