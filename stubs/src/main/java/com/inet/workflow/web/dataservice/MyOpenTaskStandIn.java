/*
 * Stands in for the workflow engine's data service "cloudwflmyopentask" (the engine is a separate product module,
 * not in this tree): the open tasks of the process "graph" whose actors include one the signed-in user is mapped to
 * in the request's zone and context, read from the program's own stores ("workflow-task", "workflow-actor-map").
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwflmyopentask")
@XPortalDataService(description = "Workflow task service")
public class MyOpenTaskStandIn extends DataServiceMarker {

    @Inject
    private ActorMapBO actorMapBO;

    @Inject
    private TaskBO taskBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        List<String> actors = actorMapBO.actorsInContext(XParamUtils.getString("zone", params), XParamUtils.getString("context", params));
        if (actors.isEmpty()) {
            return new ObjectWebDataservice(new SearchDTO<TaskModel>(new ArrayList<TaskModel>(), 0));
        }
        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        query.field("graphUUID").equal(XParamUtils.getString("graph", params));
        query.field("actors").in(actors);
        query.field("status").notIn(Arrays.asList(TaskState.Completed.name(), TaskState.Rejected.name()));
        return new ObjectWebDataservice(taskBO.query(query));
    }
}
