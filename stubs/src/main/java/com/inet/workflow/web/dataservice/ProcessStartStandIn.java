/*
 * Stands in for the workflow engine's data service "cloudwflprocstart" (the engine is a separate product module,
 * not in this tree): starts a process of the "graph" defined in the request's zone and context by storing its
 * instance in the program's own store ("workflow-process-instance"), each "_name" parameter as the variable "name".
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwflprocstart")
@XPortalDataService(description = "Workflow process service")
public class ProcessStartStandIn extends DataServiceMarker {

    @Inject
    private ProcessActorBO actorBO;

    @Inject
    private ProcessInstanceBO processBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String graph = XParamUtils.getString("graph", params);
        if (graph == null || !actorBO.processIDByContext(XParamUtils.getString("zone", params),
                XParamUtils.getString("context", params)).contains(graph)) {
            throw new WebOSBOException("The graph " + graph + " is not defined in this context.");
        }
        ProcessInstanceModel process = new ProcessInstanceModel();
        process.setGraphUUID(graph);
        process.setStatus(TaskState.Open.name());
        process.setAuthor(SecurityUtil.getPrincipal());
        process.setAuthorName(SecurityUtil.getAlias());
        for (String name : params.keySet()) {
            if (name.startsWith("_")) {
                VariableProxy variable = new VariableProxy();
                variable.setValue(params.get(name));
                process.getVariables().put(name.substring(1), variable);
            }
        }
        process.setUuid(processBO.add(process));
        return new ObjectWebDataservice(process);
    }
}
