/*
 * Handles calendar/pubevent: it sets the published and community flags of one message and tags it
 * with the caller's firm prefix. It runs as the current principal and returns the updated header.
 * A missing message id, or a message the user cannot load for update, adds a violation to the
 * action and throws WebOSBOException.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("calendarpubevent")
@XPortalDataService(
		roles={"$community"},
		description="Caldav service")
@XPortalPageRequest(
		uri="calendar/pubevent",
		inherit=true,
		transaction=true,
		result="json-xstream")
public class CalPublishedEventDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(CalPublishedEventDataservice.class);
	
	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		
		final String message = XParamUtils.getString("message", parameters);
		
		if ( !StringUtils.hasLength(message) ) {
			
			logger.error("Message ID is required.");
			// The violation is recorded on the action before the exception is thrown.
			action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		// "published" defaults to true and "community" to false when absent, so a bare request
		// publishes the event without sharing it with the community.
		CalHeader calHeader = CaldFactoryManager.INSTANCE.service().publishedEvent(message, SecurityUtil.getPrincipal(), 
			action.getFirmPrefix(), XParamUtils.getBoolean("published", parameters, true), XParamUtils.getBoolean("community", parameters, false));
		
		// A null header or one without a uuid both mean the message was not found for this user.
		if ( calHeader == null || !StringUtils.hasLength(calHeader.getUuid()) ) {
			
			logger.error("Message {} is not found.", message);
			action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		return new ObjectWebDataservice(calHeader);
	}

}
