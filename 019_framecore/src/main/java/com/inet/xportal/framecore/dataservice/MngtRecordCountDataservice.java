/*
 * Builds a management summary for the caller's organisation with three counts: overdue, urgent and
 * in-process records. Each count is limited to the workflow graph processes that the current
 * context lists. recordBO.updateUrgent runs first, then the graph IDs are gathered through the
 * cloudwfldefproclist service. The three counts are then returned together in a RecordSummaryDTO.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.workflow.web.model.GraphProcessModel;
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

/**
 * 1. Produce data service configuation (MngtRecordCountDataservice)
 * <p>
 * 2. Usage: JSON
 * <pre>
 * Parameters:
 *     - service: onegatemngtrecordcount
 * </pre>
 * </p>
 */
@Named("onegatemngtrecordcount")
@XPortalDataService(roles = "$management", description = "Summary service")
@XPortalPageRequest(uri = "onegate/mngtrecord/count", inherit = true, result = "json-xstream")
public class MngtRecordCountDataservice extends DeptBaseAbstraction {

    @Inject
    private RecordProcessBO recordBO;

    /**
     * Sets up the workflow context for this firm and sub-firm, then runs the process-definition
     * list service by name and collects each definition's uuid. A null result or a total of 0
     * gives an empty list.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected List<String> graphProcessEnabled(FirmProfileModel profileModel,
                                               SubFirmProfile subFirmProfile,
                                               AbstractBaseAction baseAction,
                                               Map<String, Object> parameters){
        UIFormUtil.updateWFContext(profileModel, subFirmProfile, baseAction, parameters);
        SearchDTO<GraphProcessModel> searchDTO =
                (SearchDTO<GraphProcessModel>) baseAction.serviceExecute("cloudwfldefproclist", false);
        List<String> graphs = new ArrayList<>();
        // The reported total is checked, not the item count; with a total of 3 the returned items
        // are copied, so three definitions give three uuids.
        if (searchDTO != null && searchDTO.getTotal() > 0) {
            for (GraphProcessModel m: searchDTO.getItems()) {
                graphs.add(m.getUuid());
            }
        }
        logger.debug("graph management enabled: {}", graphs);
        return graphs;
    }

    @Override
    protected WebDataService service (FirmRegisterDTO firmRegisterDTO,
                                      FirmProfileModel profileModel,
                                      SubFirmProfile _profile,
                                      AbstractBaseAction baseAction,
                                      Map<String, Object> parameters) throws WebOSBOException {
        RecordSummaryDTO summaryDTO = new RecordSummaryDTO();
        // Called before any count, so all three counts see whatever it changes.
        recordBO.updateUrgent();
        List<String> graphs = this.graphProcessEnabled(profileModel, _profile, baseAction, parameters);
        // Overdue and urgent counts pass an empty string as the second criterion, together with
        // the same graph list.
        summaryDTO.setOnegateOverdue(recordBO.countOverdue(firmRegisterDTO.getOrganiId(), "", graphs));
        summaryDTO.setOnegateUrgent(recordBO.countUrgent(firmRegisterDTO.getOrganiId(), "", graphs));
        // The in-process count uses a query built with status INPROCESS for the organisation and
        // graph list.
        summaryDTO.setOnegateProcess(recordBO.count(recordBuilder(
                firmRegisterDTO.getOrganiId(), DataStatus.INPROCESS.name(), graphs, false)));
        return new ObjectWebDataservice(summaryDTO);
    }

    /**
     * Only the organisation, the graph references and the status are set; the other string
     * criteria are empty, and the two numeric arguments are -1.
     */
    private QueryImpl<JSONDB> recordBuilder(String organId, String status, List<String> graphRefs,  boolean overdue) {
        return (QueryImpl<JSONDB>) recordBO.queryBuilder("", organId, "", graphRefs, status, "", "", "", -1, -1);
    }
}
