/*
 * Returns a ticket to its citizen on behalf of the caller's organization. It requires a ticket id,
 * builds a RecordNote from the organization, the sender alias, the note text and the current time,
 * and hands it to ExpwayUtilBO.ticketReturn. The string that call returns is sent back as JSON. A
 * missing ticket id, or any failure of the call, adds a violation and ends in a WebOSBOException
 * inside the transaction set by the annotation.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.data.RecordNote;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named(value = "onegateticket2citizen")
@XPortalDataService(roles = "$receiver", description = "Ticket service")
@XPortalPageRequest(uri = "onegate/ticket2citizen", inherit = true, transaction=true, result = "json-xstream")
public class DeptTicket2CitizenDataservice extends DeptBaseAbstraction {
	private static final Logger logger = LoggerFactory
			.getLogger(DeptTicket2CitizenDataservice.class);
	@Inject
	private ExpwayUtilBO utilBO;

	@Override
	protected WebDataService service(FirmRegisterDTO firmRegisterDTO,
			FirmProfileModel firmProfileModel,
			SubFirmProfile subFirmProfileModel,
			AbstractBaseAction webOSAbstractAction, Map<String, Object> values)
			throws WebOSBOException {
		String ticketUUID = XParamUtils.getString("ticket", values);
		// An empty or missing ticket parameter stops the call with a TICKET_ID_MISSED violation
		// before any remote work is done.
		if (!StringUtils.hasLength(ticketUUID)) {
			logger.error("Ticket ID is required.");
			webOSAbstractAction.getViolation().add(
					new ViolationDTO("TICKET_ID", "TICKET_ID", 1,
							"TICKET_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		RecordNote recordNote=new RecordNote();
		recordNote.setFirmUUID(firmRegisterDTO.getOrganiId());
		recordNote.setFirmName(firmRegisterDTO.getProfileName());
		// The firm name and the department both receive the profile name.
		recordNote.setDepartment(firmRegisterDTO.getProfileName());
		recordNote.setSender(SecurityUtil.getAlias());
		recordNote.setBrief(XParamUtils.getString("note", values));
		// Created is the current time in epoch milliseconds.
		recordNote.setCreated(System.currentTimeMillis());
		String value=null;
		try{
			// Any Throwable from the remote call becomes an EXPWAYSERVICE_FAIL violation plus a
			// WebOSBOException, so callers see a single failure type.
			value = utilBO.ticketReturn(firmProfileModel, recordNote, ticketUUID);
		}catch(final Throwable t){
			logger.error("The expway service fail! {}",t);
			webOSAbstractAction.getViolation().add(
					new ViolationDTO("EXPWAYSERVICE", "EXPWAYSERVICE", 1,
							"EXPWAYSERVICE_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
		logger.debug("Value :{}",value);
		return new ObjectWebDataservice(value);
	}
}
