/*
 * Base class for paged record searches scoped to the caller's organisation. service reads the
 * paging and filter parameters and asks graphProcessEnabled (which subclasses replace) for the
 * allowed graph process UUIDs. After calling updateUrgent, it runs the overdue, urgent or plain
 * query chosen by the "type" parameter. Each RecordProcess found is turned into a
 * RecordProcessDTO, enriched from its task request and additional package, and returned with the
 * query's total.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.data.TicketType;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.data.RecordProcessDTO;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class RecordSearchAbstractionDataservice extends DeptBaseAbstraction {

	@Inject
	private RecordProcessBO recordBO;

	@Inject
	private AdditionalPackageBO packageBO;

	@Inject
	private TaskRequestBO requestBO;

	@Override
	protected WebDataService service(FirmRegisterDTO organDTO, FirmProfileModel firmProfileModel, SubFirmProfile firmProfile,
			AbstractBaseAction actionContext, Map<String, Object> parameters) throws WebOSBOException {
		// Paging defaults to page 0 with 10 rows. The offset passed on is pageNumber * pageSize,
		// so pageNumber 2 with pageSize 10 starts at row 20.
		final int pageNumber = XParamUtils.getInteger("pageNumber", parameters, 0);
		final int pageSize = XParamUtils.getInteger("pageSize", parameters, 10);
		final String recordId = XParamUtils.getString("recordID", parameters, "");
		final int warnHour = XParamUtils.getInteger("warnHour", parameters, 0);
		String procedure = XParamUtils.getString("procedure", parameters, "");
		String status = XParamUtils.getString("status", parameters, "");
		String keyword = XParamUtils.getString("keyword", parameters, "");
		String serial = XParamUtils.getString("serial", parameters, "");
		String receipt = XParamUtils.getString("receipt", parameters, "");
		// The UUIDs are resolved once and shared by whichever of the three queries runs.
		List<String> graphProcessIds = graphProcessEnabled(firmProfileModel, firmProfile, actionContext, parameters);
		List<RecordProcess> records = null;
		SearchDTO result = null;
		// Runs before the query, so the overdue and urgent selections see records as they stand
		// after this call.
		recordBO.updateUrgent();
		// Type is matched ignoring case, so "Overdue" also selects this branch. Any other value
		// falls through to the plain query, which takes no warnHour.
		if ("overdue".equalsIgnoreCase(XParamUtils.getString("type", parameters))) {
			result = recordBO.queryOverdue(recordId, organDTO.getOrganiId(), warnHour, procedure, graphProcessIds,
					status, keyword, serial, receipt,
					pageNumber * pageSize, pageSize);
		} else if ("urgent".equalsIgnoreCase(XParamUtils.getString("type", parameters))) {
			result = recordBO.queryUrgent(recordId, organDTO.getOrganiId(), warnHour, procedure, graphProcessIds,
					status, keyword, serial, receipt,
					pageNumber * pageSize, pageSize);
		} else {
			result = recordBO.query(recordId, organDTO.getOrganiId(), procedure, graphProcessIds, status, keyword, serial,
					receipt,
					pageNumber * pageSize, pageSize);
		}
		// A null query result is replaced with an empty SearchDTO before its items and total are
		// read.
		if (result == null)
			result = new SearchDTO();
		records = (List<RecordProcess>) result.getItems();
		List<RecordProcessDTO> dtos = new ArrayList<>();
		for (RecordProcess record : records) {
			RecordProcessDTO dto = new RecordProcessDTO(record);
			// Any Throwable from loading or reading is logged, and the DTO is still added. It
			// keeps its constructor values plus any fields set before the failure, for example a
			// receiver place set before the userProfile read fails.
			try {
				TaskRequest request = requestBO.load(record.getRequestID());
				AdditionalPackage pack = packageBO.load(record.getAdditionalID());
				// Online packages get ORGAN when the request data holds replyForOrgID and EXPWAY
				// otherwise. Other packages keep their own receiver place.
				if (pack.isOnlineService()) {
					if (request.getRequestData().has("replyForOrgID")) {
						dto.setReceiverPlace(TicketType.ORGAN.name());
					} else {
						dto.setReceiverPlace(TicketType.EXPWAY.name());
					}
				} else {
					dto.setReceiverPlace(pack.getReceiverPlace());
				}
				dto.setUserProfile(request.getRequestData().getJSONObject("userProfile"));
				dto.setIsPostOffice(request.getRequestData().getBoolean("isPostOffice"));
			} catch (Throwable ee) {
				logger.warn("Cannot read request {} or package {} of the record.", record.getRequestID(),
						record.getAdditionalID(), ee);
			}
			dtos.add(dto);
		}
		// The total is the query's match count, not the size of this page. A client showing 10
		// rows can still see 57 matches and page through them.
		return new ObjectWebDataservice(new SearchDTO(dtos, result.getTotal()));
	}

	/**
	 * Returns the UUIDs of the graph processes whose records may be listed; by default those of
	 * the caller's roles.
	 */
	protected List<String> graphProcessEnabled(FirmProfileModel model, SubFirmProfile subFirmProfile,
			AbstractBaseAction actionContext, Map<String, Object> parameters) throws WebOSBOException {
		return super.graphProcessEnabled(model, subFirmProfile, actionContext, parameters);
	}

}
