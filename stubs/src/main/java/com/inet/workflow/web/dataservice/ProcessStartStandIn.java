/*
 * Stands in for the workflow engine's data service "cloudwflprocstart" (the engine is a separate product module,
 * not in this tree): starts a process of the "graph" defined in the request's zone and context by storing its
 * instance in the program's own store ("workflow-process-instance"), each "_name" parameter as the variable "name".
 * No node graph is stored, so it opens one task per process ("workflow-task"), named after the graph, whose actors are
 * the graph's actors in that zone and context ("workflow-process-actor"), and sends the opened node as the engine does
 * (SynchNodeMessage); executing that task ends the process.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.event.SynchNodeMessage;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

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

    @Inject
    private TaskBO taskBO;

    @Inject
    private PushEventBO eventBO;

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
        QueryImpl<JSONDB> actors = new QueryImpl<JSONDB>();
        actors.field("zone").equal(XParamUtils.getString("zone", params));
        actors.field("context").equal(XParamUtils.getString("context", params));
        actors.field("graphProcessUUID").equal(graph);
        TaskModel task = new TaskModel();
        task.setName(graph);
        task.setGraphUUID(graph);
        task.setProcessUUID(process.getUuid());
        task.setStatus(TaskState.Open.name());
        task.setActors(actorBO.distinct("actor", actors));
        task.setUuid(taskBO.add(task));
        eventBO.message(synch(task, process));
        return new ObjectWebDataservice(process);
    }

    /** The message the engine sends when the task of the process is opened or executed, by the signed-in user. */
    static SynchNodeMessage synch(TaskModel task, ProcessInstanceModel process) {
        GlobalVariable variable = new GlobalVariable();
        if (process != null) {
            variable.setProcess(process.getUuid());
            variable.setAuthor(process.getAuthor());
            variable.setAuthorName(process.getAuthorName());
            variable.getVariables().putAll(process.getVariables());
        }
        GraphProcessModel graph = new GraphProcessModel();
        graph.setUuid(task.getGraphUUID());
        SynchNodeMessage message = new SynchNodeMessage();
        message.setGraph(graph);
        message.setTask(task);
        message.setVariable(variable);
        message.setProcessUUID(task.getProcessUUID());
        message.setExecutorCode(SecurityUtil.getPrincipal());
        message.setExecutorName(SecurityUtil.getAlias());
        return message;
    }
}
