/*
 * Lists the exposed service methods that are marked as open API. It reads every entry from the
 * discovery service cache and returns the open ones as a list. An empty cache yields an empty list
 * rather than an error.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.data.ExposeMethodDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

/**
 * The subfirm expose api DataService
 * 
 */
@Named("subfirmexposeapi")
@XPortalDataService(roles = "$sub_admin", description = "Expose API service")
@XPortalPageRequest(uri = "subfirm/exposeapi", inherit = true, result = "json-xstream")
public class SubfirmExposeApiDataservice extends DataServiceMarker {
	
	protected WebDataService service(AbstractBaseAction actionCaller, Map<String, Object> params) throws WebOSBOException {
		List<ExposeMethodDTO> exposes = new ArrayList<ExposeMethodDTO>();
		// The size check skips key iteration when the cache is empty, leaving the result as an
		// empty list.
		if(DiscoveryServiceManager.INSTANCE.services().cacheSize() > 0) {
			// The key set is cast through a raw Set to Set<String>, and each cached value is cast
			// to ExposeMethodDTO.
			for(String key : (Set<String>) (Set) DiscoveryServiceManager.INSTANCE.services().getKeys()) {
				ExposeMethodDTO expose = (ExposeMethodDTO)DiscoveryServiceManager.INSTANCE.services().getItem(key);
				// Only entries flagged as open API are returned, and the rest are left out of this
				// listing.
				if(expose.isOpenApi()) {
					exposes.add(expose);
				}
			}
		}
		
		return new ListWebDataservice(exposes);
	}

}
