/*
 * Counts the caller organisation's overdue, urgent and in-process records and returns them in one
 * RecordSummaryDTO, served as JSON at onegate/pcstrecord/count to users with the $process_user
 * role. The records counted are limited to the graph processes that graphProcessEnabled collects
 * from the "cloudwfltasknodelist" service. service calls recordBO.updateUrgent first and then
 * fetches those graph process UUIDs. It then runs the three counts with the same organisation and
 * UUID list. recordBuilder supplies the query for the in-process count.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.data.RecordSummaryDTO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "onegatepcstrecordcount")
@XPortalDataService(roles = { "$process_user" }, description = "Summary service")
@XPortalPageRequest(uri = "onegate/pcstrecord/count", inherit = true, result = "json-xstream")
public class PcstRecordCountDataservice extends RecordSearchAbstractionDataservice {

	@Inject
	private RecordProcessBO recordBO;

	@Override
	protected List<String> graphProcessEnabled(FirmProfileModel firmProfileModel, SubFirmProfile subFirmProfile,
			AbstractBaseAction actionContext, Map<String, Object> parameters) {
		// Puts the firm profiles and request parameters into the workflow context of the action.
		// This happens before the task node list service runs on that same action context.
		UIFormUtil.updateWFContext(firmProfileModel, subFirmProfile, actionContext, parameters);
		SearchDTO result = (SearchDTO) actionContext.serviceExecute("cloudwfltasknodelist", false);
		List<String> graphProcessIds = new ArrayList<>();
		// A null result or a zero total yields an empty list, and the items are not read in that
		// case.
		if (result != null && result.getTotal() > 0) {
			// The items are cast through a raw List, so an item that is not a TaskNodeModel fails
			// with ClassCastException inside the loop. UUIDs are added once per node, so a graph
			// process with two enabled nodes is listed twice.
			for (TaskNodeModel nodes : (List<TaskNodeModel>) (List) result.getItems()) {
				graphProcessIds.add(nodes.getGraphProcessUUID());
			}
		}
		logger.debug("graph processor enabled: {}", graphProcessIds);
		return graphProcessIds;
	}

	@Override
	protected WebDataService service(FirmRegisterDTO organDTO, FirmProfileModel firmProfileModel,
			SubFirmProfile subFirmProfile, AbstractBaseAction actionContext, Map<String, Object> parameters)
			throws WebOSBOException {
		RecordSummaryDTO summaryDTO = new RecordSummaryDTO();
		// Runs before any count, so all three counts see the records as they stand after this
		// call.
		recordBO.updateUrgent();
		List<String> graphProcessIds = graphProcessEnabled(firmProfileModel, subFirmProfile, actionContext, parameters);
		// The overdue and urgent counts both pass an empty string as their second filter and share
		// the same UUID list.
		summaryDTO.setOnegateOverdue(recordBO.countOverdue(organDTO.getOrganiId(), "", graphProcessIds));
		summaryDTO.setOnegateUrgent(recordBO.countUrgent(organDTO.getOrganiId(), "", graphProcessIds));
		// The in-process figure comes from the generic count over a query filtered to the
		// INPROCESS status name.
		summaryDTO.setOnegateProcess(recordBO.count(
				recordBuilder(organDTO.getOrganiId(), DataStatus.INPROCESS.name(), graphProcessIds, false)));
		return new ObjectWebDataservice(summaryDTO);
	}

	// Builds the record query with only the organisation, graph process UUIDs and status set.
	// Every other string filter is empty, and -1 is passed for both trailing numbers. The result
	// is cast through Object to QueryImpl<JSONDB>.
	private QueryImpl<JSONDB> recordBuilder(String organId, String status, List<String> graphProcessIds,
			boolean pcstManager) {
		return (QueryImpl<JSONDB>) (Object) recordBO.queryBuilder("", organId, "", graphProcessIds, status, "", "", "", -1, -1);
	}

}
