/*
 * Lists the redirect mappings for the current site by returning the result of
 * RedirectMapBO.queryBySite to the client.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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
 * This is a list query web data service class. 
 * <p>Class name: RedirectMapDataservice</p>
 * <p>Description: Redirect list service</p>
 */
@Named("redirectmaplist")
@XPortalDataService(roles = { "$firm_admin" }, description = "Redirect Page service")
@XPortalPageRequest(uri = "system/redirect/list", result = "json-xstream")
public class RedirectMapDataservice extends DataServiceMarker {

    @Inject
    private RedirectMapBO redirectBO;
    
    @Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		SearchDTO searchResult = redirectBO.queryBySite();
		// A null query result is replaced by an empty SearchDTO, so the client always receives a
		// result object rather than null.
		if (searchResult == null) {
			searchResult = new SearchDTO<>();
		}
		return new ObjectWebDataservice(searchResult);
	}
}
