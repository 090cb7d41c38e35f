/*
 * Works out a proposed appointment for a one-gate ticket. It takes the procedure ID from the
 * request, or from a stored additional package when one is named. It then loads that procedure to
 * get its processing hours and asks the core utility for the first available date within those
 * hours. The appointment and hour count are returned as JSON. When no procedure can be resolved,
 * it records a PROCEDURE violation and fails the request.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.model.ProcedureMaterial;
import com.inet.xportal.framecore.bo.FrameCoreUtilBO;
import com.inet.xportal.framecore.data.TicketAppointment;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * One gate process date appointment request
 *
 */
@Named("onegateticketappointment")
@XPortalDataService(roles = "$receiver", description = "Ticket service")
@XPortalPageRequest(uri ="onegate/ticket/appointment", inherit = true, result = "json-xstream")
public class DeptTicketAppointmentDataservice extends DeptBaseAbstraction {
	
	@Inject
	private ExpwayUtilBO utilBO;
	
	@Inject
	private FrameCoreUtilBO coreUtilBO;
	
	@Inject
	private AdditionalPackageBO packageBO;
	

	@Override
	protected WebDataService service(FirmRegisterDTO register, FirmProfileModel model, SubFirmProfile profile,
			AbstractBaseAction action, Map<String, Object> validParamMap) throws WebOSBOException {
		String procedureID = XParamUtils.getString("procedureID", validParamMap);
		String appkgID =  XParamUtils.getString("additionalID", validParamMap);
		// The additional package is looked up only when an additionalID is supplied, and only
		// within the registered firm's organization.
		if(StringUtils.hasLength(appkgID)){
			AdditionalPackage ap = packageBO.loadByOrganId(appkgID, register.getOrganiId());
			if(ap != null){
				String pdrdid = PackageUtil.getProcedureID(ap.getRequestData());
				// The package's stored procedure ID takes precedence. If the package holds "P1"
				// and the request sends "P2", "P1" is used and nothing is written.
				if(StringUtils.hasLength(pdrdid)){
					procedureID = pdrdid;
				} else if(StringUtils.hasLength(procedureID)){
					ap.getRequestData().put("procedureID", procedureID);
					packageBO.update(ap.getUuid(), ap);
				}
			}
		}
		// Default processing window used when the procedure defines no positive hours.
		int hour = 120;
		if(StringUtils.hasLength(procedureID)){
			ProcedureMaterial procdur = utilBO.procedureLoad(model, register.getProfileID(), procedureID);
			if(procdur != null){
				// Zero or negative hours keep the default. A procedure with 48 hours yields 48,
				// and one with 0 yields 120.
				if(procdur.getHours() > 0){
					hour = procdur.getHours();
				}
				TicketAppointment free = new TicketAppointment();
				free.setHour(hour);
				// Only the second element of the array returned by findAvailableDate is used as
				// the appointment.
				free.setAppointment(coreUtilBO.findAvailableDate(register.getOrganiId(),hour)[1].getTime());
				return new ObjectWebDataservice(free);
			}
		}
		// Reached when no procedure ID was resolved or the procedure lookup returned null.
		logger.error("Can't not find procedure {}",procedureID);
		action.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1 , "PROCEDURE_EXPWAY_NOT_FOUND"));
		throw new WebOSBOException("Bad request!");
	}

}
