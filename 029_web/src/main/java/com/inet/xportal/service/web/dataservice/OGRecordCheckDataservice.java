/*
 * Searches a firm's remote receiving records by keyword and reshapes them for the page. The
 * keyword is checked first. The "firm" key is then loaded through AdministrativeFirmBO to get the
 * firm's remote URI and name, and OGateRecordCheckTask runs the search. Each ReceivingRecord is
 * copied field by field into a RecordItemDTO, and the items are wrapped in a RecordCheckDTO
 * labelled with the firm name. A blank keyword, a missing item list and a failed call all give the
 * same "MISSING-FIRM" identity, while an unknown firm gives null.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.web.ws.onegate.data.rr.ReceivingRecord;
import com.inet.web.ws.onegate.data.rr.ReceivingRecordResultSet;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.data.RecordCheckDTO;
import com.inet.xportal.service.web.data.RecordItemDTO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.task.OGateRecordCheckTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ogrecord")
@XPortalDataService(description = "Onegate record check service")
public class OGRecordCheckDataservice extends AbstractFirmDataservice {
	@Inject
	private AdministrativeFirmBO firmBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		String keyword = XParamUtils.getString("keyword", params);
		// hasLength treats both null and "" as missing, so no remote search is sent without a
		// keyword.
		if (!StringUtils.hasLength(keyword)) {
			return new ObjectWebDataservice(new IdentityDTO("MISSING-FIRM"));
		}
		String firm = XParamUtils.getString("firm", params);
		AdministrativeFirmModel firmModel = this.firmBO.load(firm);
		if (firmModel == null) {
			return null;
		}
		try {
			ReceivingRecordResultSet result = new OGateRecordCheckTask(
					firmModel.getRemoteURI(), keyword).call();
			// A result set whose item list is null is handled like no result at all; an empty list
			// instead falls through and gives a RecordCheckDTO with no items.
			if (result == null || result.getItems() == null) {
				return new ObjectWebDataservice(new IdentityDTO("MISSING-FIRM"));
			}
			List<RecordItemDTO> items = new ArrayList<RecordItemDTO>();
			for (ReceivingRecord item : result.getItems()) {
				// The getter order here must match the RecordItemDTO constructor's parameter
				// order, since the values are passed by position.
				RecordItemDTO record = new RecordItemDTO(item.getId(),
						item.getDocWorkId(), item.getIdCardNo(),
						item.getFullname(), item.getReceiverDate(),
						item.getAppointmentDate(), item.getReviews(),
						item.getTaskname(), item.getStatus(),
						item.getResponsibility(), item.getResolution());
				items.add(record);
			}
			return new ObjectWebDataservice(new RecordCheckDTO(
					firmModel.getName(), items));
		} catch (Exception e) {
			// The error is logged with the firm key and not rethrown, so the caller gets the same
			// identity as for a blank keyword rather than an exception.
			logger.error("Remote record lookup failed for firm {}", firm, e);
			return new ObjectWebDataservice(new IdentityDTO("MISSING-FIRM"));
		}
	}
}
