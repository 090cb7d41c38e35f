/*
 * Handles calendar/location: it searches stored locations within the caller's firm prefix, using
 * the optional "name" parameter as the filter. A null result from the service becomes an empty
 * SearchDTO, so the JSON response always has a list shape.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("calendarlocation")
@XPortalDataService(
		roles={"$community"},
		description="Caldav service")
@XPortalPageRequest(
		uri="calendar/location",
		inherit=true,
		result="json-xstream")
public class CalLocationDataservice extends DataServiceMarker {
	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		
		SearchDTO<CalLocation> result = CaldFactoryManager.INSTANCE.service().locationQuery(action.getFirmPrefix(), XParamUtils.getString("name", parameters));
		
		if (result == null) {
			result = new SearchDTO<CalLocation>();
		}
		return new ObjectWebDataservice(result);
	}

}
