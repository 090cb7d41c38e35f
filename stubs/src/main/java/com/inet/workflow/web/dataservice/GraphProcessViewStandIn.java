/*
 * Stands in for the workflow engine's data service "cloudwfldefprocview" (the engine is a separate product module,
 * not in this tree): the process graph "graph" when it is defined in the request's zone and context, read from the
 * program's own store of the actors allowed to start each graph ("workflow-process-actor"); nothing otherwise.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwfldefprocview")
@XPortalDataService(description = "Workflow graph service")
public class GraphProcessViewStandIn extends DataServiceMarker {

    @Inject
    private ProcessActorBO actorBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String graph = XParamUtils.getString("graph", params);
        if (graph == null || !actorBO.processIDByContext(XParamUtils.getString("zone", params),
                XParamUtils.getString("context", params)).contains(graph)) {
            return null;
        }
        GraphProcessModel model = new GraphProcessModel();
        model.setUuid(graph);
        return new ObjectWebDataservice(model);
    }
}
