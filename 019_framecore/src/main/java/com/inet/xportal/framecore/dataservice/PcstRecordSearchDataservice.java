/*
 * Serves a paged record search as JSON at onegate/pcstrecord/search to users with the
 * $process_user role. All paging, filtering and DTO building come from
 * RecordSearchAbstractionDataservice. The only override that changes behaviour is
 * graphProcessEnabled, which takes the allowed graph process UUIDs from the "cloudwfltasknodelist"
 * task node list instead of the inherited default. The base service calls graphProcessEnabled
 * itself, so the override takes effect without any other hook.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named(value = "onegatepcstrecordsearch")
@XPortalDataService(roles = { "$process_user" }, description = "Summary service")
@XPortalPageRequest(uri = "onegate/pcstrecord/search", inherit = true, result = "json-xstream")
public class PcstRecordSearchDataservice extends RecordSearchAbstractionDataservice {

	@Override
	protected List<String> graphProcessEnabled(FirmProfileModel firmProfileModel, SubFirmProfile subFirmProfile,
			AbstractBaseAction actionContext, Map<String, Object> parameters) throws WebOSBOException {
		// The workflow context must be filled in before serviceExecute, because the node list is
		// fetched through the same action context.
		UIFormUtil.updateWFContext(firmProfileModel, subFirmProfile, actionContext, parameters);
		SearchDTO result = (SearchDTO) actionContext.serviceExecute("cloudwfltasknodelist", false);
		List<String> graphProcessIds = new ArrayList<>();
		// Without a result or matches, the search runs with an empty UUID list. Each node adds its
		// graph process UUID, so duplicates are possible.
		if (result != null && result.getTotal() > 0) {
			for (TaskNodeModel nodes : (List<TaskNodeModel>) result.getItems()) {
				graphProcessIds.add(nodes.getGraphProcessUUID());
			}
		}
		// Logs the final list at debug level, which shows which graph processes limited the
		// search.
		logger.debug("graph processor enabled: {}", graphProcessIds);
		return graphProcessIds;
	}

	@Override
	protected WebDataService service(FirmRegisterDTO organDTO, FirmProfileModel firmProfileModel,
			SubFirmProfile subFirmProfile, AbstractBaseAction actionContext, Map<String, Object> parameters)
			throws WebOSBOException {

		// Only delegates to the base search. That search calls back into the graphProcessEnabled
		// override above.
		return super.service(organDTO, firmProfileModel, subFirmProfile, actionContext, parameters);
	}

}
