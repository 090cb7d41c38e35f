/*
 * Loads one task request as a record for the $receiver role, reusing the inherited firm
 * task-request loading flow. Its only hook passes the record ID and the enabled-graph list it
 * receives to requestBO.loadGraph, so the lookup is made against those graphs.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.bizdataservice.FirmTaskRequestLoadAbstraction;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("onegatedeptrecordload")
@XPortalDataService(roles = {"$receiver"}, description="Summary service")
@XPortalPageRequest(uri = "onegate/deptrecord/load", inherit = true, result = "json-xstream")
public class DeptRecordLoadDataservice extends FirmTaskRequestLoadAbstraction {

    @Override
    protected TaskRequest requestLoad(String recordID, List<String> graphEnabled, AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        return requestBO.loadGraph(recordID, graphEnabled);
    }

}
