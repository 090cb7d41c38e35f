/*
 * Stands in for the workflow engine's data service "cloudwfldefprocenabled" (the engine is a separate product module,
 * not in this tree): the process graphs of the request's zone and context that the signed-in user may start through
 * one of the actors mapped to the user, read from the program's own stores ("workflow-process-actor",
 * "workflow-actor-map").
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.model.ProcessActorModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwfldefprocenabled")
@XPortalDataService(description = "Workflow graph service")
public class GraphProcessEnabledStandIn extends DataServiceMarker {

    @Inject
    private ProcessActorBO actorBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String zone = XParamUtils.getString("zone", params);
        String context = XParamUtils.getString("context", params);
        List<ProcessActorModel> enabled = new ArrayList<ProcessActorModel>();
        for (String graph : actorBO.processIDByContext(zone, context)) {
            if (actorBO.enabled(zone, context, graph, SecurityUtil.getPrincipal())) {
                ProcessActorModel model = new ProcessActorModel();
                model.setZone(zone);
                model.setContext(context);
                model.setGraphProcessUUID(graph);
                enabled.add(model);
            }
        }
        return new ObjectWebDataservice(new SearchDTO<ProcessActorModel>(enabled, enabled.size()));
    }
}
