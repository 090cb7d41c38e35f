/*
 * Handles calendar/delete: it reads the "message" parameter, which may hold several
 * comma-separated ids, and passes it to calendarDelete under the current principal. The response
 * is always SUCCESS; an empty parameter deletes nothing, and no per-id outcome is reported.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("calendardelete")
@XPortalDataService(
		roles={"$community"},
		description="Caldav service")
@XPortalPageRequest(
		uri="calendar/delete",
		inherit=true,
		transaction=true,
		result="json-xstream")
public class CalDeleteDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(CalDeleteDataservice.class);
	
	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		
		final String deleteRequest = XParamUtils.getString("message", parameters);
		logger.debug("Message ID : {}", deleteRequest);
		
		// The return value of calendarDelete is ignored, so the response does not depend on
		// whether anything was removed.
		CaldFactoryManager.INSTANCE.service().calendarDelete(deleteRequest, SecurityUtil.getPrincipal());
		
		return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
	}

}
