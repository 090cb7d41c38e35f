/*
 * Stands in for the workflow engine's data service "cloudwflprocinstancedelete" (the engine is a separate product
 * module, not in this tree): deletes the process instances of the "graph" and their tasks from the program's own
 * stores ("workflow-process-instance", "workflow-task").
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwflprocinstancedelete")
@XPortalDataService(description = "Workflow process service")
public class ProcessInstanceDeleteStandIn extends DataServiceMarker {

    @Inject
    private ProcessInstanceBO processBO;

    @Inject
    private TaskBO taskBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String graph = XParamUtils.getString("graph", params);
        QueryImpl<JSONDB> tasks = new QueryImpl<JSONDB>();
        tasks.field("graphUUID").equal(graph);
        taskBO.remove(tasks);
        QueryImpl<JSONDB> instances = new QueryImpl<JSONDB>();
        instances.field("graphUUID").equal(graph);
        processBO.remove(instances);
        return new ObjectWebDataservice(new IdentityDTO(graph));
    }
}
