/*
 * Builds a lookup map for the current site's redirects, keyed by source path. Each value is a
 * LinkPath holding the target path and the overried flag.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.LinkPath;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This is a list query web data service class. 
 * <p>Class name: RedirectURLDataservice</p>
 * <p>Description: Redirect list service</p>
 */
@Named("redirecturl")
@XPortalDataService(roles = { "$firm_admin" }, description = "Redirect Page service")
@XPortalPageRequest(uri = "system/redirecturl", result = "json-xstream")
public class RedirectURLDataservice extends DataServiceMarker {

    @Inject
    private RedirectMapBO redirectBO;
    
    @Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		SearchDTO searchResult = redirectBO.queryBySite();
		Map<String, LinkPath> result = new HashMap<String, LinkPath>();
		// A null result or a total of zero gives an empty map. The items are not read in that
		// case.
		if (searchResult != null && searchResult.getTotal() > 0) {
			for (Object object : searchResult.getItems()) {
				RedirectMapModel model = (RedirectMapModel)object;
				// A HashMap keeps one entry per source path. If two items share "/a", the later
				// item replaces the earlier one.
				result.put(model.getFrompath(), new LinkPath(model.getTopath(), model.isOverried()));
			}
		}
		return new ObjectWebDataservice(result);
	}
}
