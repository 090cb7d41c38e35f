/*
 * Toggles the urgent flag of one record or, with no additionalID, only calls
 * recordBO.updateUrgent, served as JSON at onegate/record/urgent to users with the $firm_user
 * role. For a toggle, the additional package must exist and belong to the caller's organisation.
 * The record is then found by the package's UUID and organisation. The record's flag is flipped
 * and saved first, then copied onto the package, which is saved second. The call returns the
 * updated record, or IdentityDTO "SUCCESS" when no toggle was asked for.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "onegaterecordurgent")
@XPortalDataService(roles = { "$firm_user" }, description = "Urgent service")
@XPortalPageRequest(uri = "onegate/record/urgent", inherit = true, result = "json-xstream")
public class UrgentRecordDataservice extends DeptBaseAbstraction {

	@Inject
	private AdditionalPackageBO packageBO;

	@Inject
	private RecordProcessBO recordBO;

	@Override
	protected WebDataService service(FirmRegisterDTO organDTO, FirmProfileModel firmProfileModel,
			SubFirmProfile firmProfile, AbstractBaseAction actionContext, Map<String, Object> parameters)
			throws WebOSBOException {
		String additionalId = XParamUtils.getString("additionalID", parameters);
		// A null or empty additionalID skips the toggle and goes to the updateUrgent path below.
		if (StringUtils.hasLength(additionalId)) {
			AdditionalPackage pack = packageBO.load(additionalId);
			// A package of another organisation is rejected the same way as a missing one: a
			// violation is added to the action context and then the request fails.
			if (pack == null || !organDTO.getOrganiId().equals(pack.getOrganId())) {
				logger.error("The additional ID is required");
				actionContext.getViolation().add(
						new ViolationDTO("ADDITIONAL_ID", "ADDITIONAL_ID", 1, "ADDITIONAL_ID_MISSED"));
				throw new WebOSBOException("Bad request!");
			}
			// The lookup uses the loaded package's own UUID and organisation, not the raw
			// parameter.
			RecordProcess process = recordBO.loadByAdditional(pack.getUuid(), pack.getOrganId());
			if (process == null) {
				logger.error("The record process is not found");
				actionContext.getViolation().add(
						new ViolationDTO("RECORD_ID", "RECORD_ID", 1, "RECORD_ID_MISSED"));
				throw new WebOSBOException("Bad request!");
			}
			// This is a toggle, so calling it twice on the same package restores the original
			// flag.
			process.setUrgent(!process.isUrgent());
			recordBO.update(process.getUuid(), process);
			// The package copies the record's new value, so after both updates the two flags
			// agree.
			pack.setUrgent(process.isUrgent());
			packageBO.update(pack.getUuid(), pack);
			return new ObjectWebDataservice(process);
		}
		// Runs only when no additionalID is given.
		recordBO.updateUrgent();
		return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
	}

}
