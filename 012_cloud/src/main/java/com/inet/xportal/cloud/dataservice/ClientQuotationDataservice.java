/*
 * Returns, as JSON, a quotation number for the site of the current request. The site is found by
 * the action's site ID, and its firm context and cloud domain go to the client application
 * business object, whose result is wrapped unchanged.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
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

/**
 * Represent dataservice implement some functions to get quotation of customer
 * can buy more user.
 * 
 *
 */
@Named("cloudclientquotation")
@XPortalDataService(description = "Client service")
@XPortalPageRequest(uri = "cloud/client/quotation", result = "json-xstream", inherit = true)
public class ClientQuotationDataservice extends DataServiceMarker {

	@Inject
	private ClientApplicationBO clientBO;

	@Inject
	private SiteBO siteBO;

	@Override
	protected WebDataService service(AbstractBaseAction _action, Map<String, Object> _params) throws WebOSBOException {
		// -1 is what the caller receives when no site matches the request's site ID.
		int _quotation = -1;

		SiteDataModel _site = siteBO.loadByContext(_action.getSiteID());
		if (_site != null) {
			// The value comes entirely from ClientApplicationBO.quotation; nothing here checks or
			// adjusts it.
			_quotation = clientBO.quotation(_site.getFirmContext(), _site.getCloudDomain());
		}

		return new ObjectWebDataservice(_quotation);
	}

}
