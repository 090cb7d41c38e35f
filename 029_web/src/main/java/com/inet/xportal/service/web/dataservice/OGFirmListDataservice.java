/*
 * Lists the site's firms by wrapping whatever AdministrativeFirmBO.queryFirmRemote returns for the
 * current site id in a ListWebDataservice.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.nosql.web.admservice.PairValueListDataservice;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * List of onegate firm list dataservice
 * 
 */
@Named("ogfirmlist")
@XPortalDataService(description = "One gate firm list service")
@XPortalPageRequest(uri = "system/ogfirm/list", dispatch = true, result = "json-xstream")
public class OGFirmListDataservice extends PairValueListDataservice {

	@Inject
	private AdministrativeFirmBO firmBO;

	/**
	 * This replaces the inherited PairValueListDataservice behaviour without calling it. The
	 * filters are ignored, and only the action's site id selects the firms.
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, final Map<String, Object> filters) throws WebOSBOException {
		return new ListWebDataservice(firmBO.queryFirmRemote(action.getSiteID()));
	}

}
