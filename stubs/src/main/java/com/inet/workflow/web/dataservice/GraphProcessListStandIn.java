/*
 * Stands in for the workflow engine's data service "cloudwfldefproclist" (the engine is a separate product module,
 * not in this tree): the process graphs of the request's zone and context, read from the program's own store of
 * the actors allowed to start each graph ("workflow-process-actor").
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwfldefproclist")
@XPortalDataService(description = "Workflow graph service")
public class GraphProcessListStandIn extends DataServiceMarker {

    @Inject
    private ProcessActorBO actorBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        List<GraphProcessModel> graphs = new ArrayList<GraphProcessModel>();
        for (String uuid : actorBO.processIDByContext(XParamUtils.getString("zone", params), XParamUtils.getString("context", params))) {
            GraphProcessModel graph = new GraphProcessModel();
            graph.setUuid(uuid);
            graphs.add(graph);
        }
        return new ObjectWebDataservice(new SearchDTO<GraphProcessModel>(graphs, graphs.size()));
    }
}
