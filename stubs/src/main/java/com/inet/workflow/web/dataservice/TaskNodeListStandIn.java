/*
 * Stands in for the workflow engine's data service "cloudwfltasknodelist" (the engine is a separate product module,
 * not in this tree): the task nodes the signed-in user works on in the request's zone and context, each once, read
 * from the program's own stores of tasks ("workflow-task") and of the actors mapped to users ("workflow-actor-map").
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.model.TaskNodeModel;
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

@Named("cloudwfltasknodelist")
@XPortalDataService(description = "Workflow task service")
public class TaskNodeListStandIn extends DataServiceMarker {

    @Inject
    private ActorMapBO actorMapBO;

    @Inject
    private TaskBO taskBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String zone = XParamUtils.getString("zone", params);
        String context = XParamUtils.getString("context", params);
        List<TaskNodeModel> nodes = new ArrayList<TaskNodeModel>();
        List<String> seen = new ArrayList<String>();
        List<String> actors = actorMapBO.actorsInContext(zone, context);
        if (!actors.isEmpty()) {
            for (TaskModel task : taskBO.queryGraphByActor(zone, context, actors).getItems()) {
                if (!seen.contains(task.getGraphUUID() + "/" + task.getName())) {
                    seen.add(task.getGraphUUID() + "/" + task.getName());
                    TaskNodeModel node = new TaskNodeModel();
                    node.setName(task.getName());
                    node.setGraphProcessUUID(task.getGraphUUID());
                    nodes.add(node);
                }
            }
        }
        return new ObjectWebDataservice(new SearchDTO<TaskNodeModel>(nodes, nodes.size()));
    }
}
