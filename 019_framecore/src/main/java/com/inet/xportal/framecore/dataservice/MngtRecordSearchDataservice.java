/*
 * Management variant of the record search. It keeps the search behaviour of
 * RecordSearchAbstractionDataservice and overrides only the list of allowed workflow graph
 * processes, which becomes the uuid of each process definition returned by cloudwfldefproclist for
 * the current context.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * 1. Produce data service configuation (MngtRecordSearchDataservice)
 * <p>
 * 2. Usage: JSON
 * <pre>
 * Parameters:
 *    - service: onegatemngtrecordsearch
 * </pre>
 * </p>
 */
@Named("onegatemngtrecordsearch")
@XPortalDataService(roles = "$management", description = "Summary service")
@XPortalPageRequest(uri = "onegate/mngtrecord/search", inherit = true, result = "json-xstream")
public class MngtRecordSearchDataservice extends RecordSearchAbstractionDataservice {

    /**
     * updateWFContext runs first, so the list service executes under the context it sets up. A
     * null result or a zero total gives an empty list, while two definitions with uuids p1 and p2
     * give [p1, p2].
     */
    @SuppressWarnings("unchecked")
    @Override
    protected List<String> graphProcessEnabled(FirmProfileModel profileModel,
                                               SubFirmProfile subFirmProfile,
                                               AbstractBaseAction baseAction,
                                               Map<String, Object> parameters) throws WebOSBOException {
        UIFormUtil.updateWFContext(profileModel, subFirmProfile, baseAction, parameters);
        SearchDTO<GraphProcessModel> searchDTO =
                (SearchDTO<GraphProcessModel>) baseAction.serviceExecute("cloudwfldefproclist", false);
        List<String> graphProcs = new ArrayList<>();
        if (searchDTO != null && searchDTO.getTotal() > 0) {
            for (GraphProcessModel m: searchDTO.getItems()) {
                graphProcs.add(m.getUuid());
            }
        }
        logger.debug("graph management enabled: {}", graphProcs);
        return graphProcs;
    }
}
