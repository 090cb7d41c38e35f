/*
 * Stands in for the workflow engine's data service "cloudwfltaskexecution" (the engine is a separate product module,
 * not in this tree): executes the open "task" of a running process in the program's own store ("workflow-task"),
 * and sends the executed node with the process variables ("workflow-process-instance") as the engine does
 * (SynchNodeMessage).
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.TaskState;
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwfltaskexecution")
@XPortalDataService(description = "Workflow task service")
public class TaskExecutionStandIn extends DataServiceMarker {

    @Inject
    private TaskBO taskBO;

    @Inject
    private ProcessInstanceBO processBO;

    @Inject
    private PushEventBO eventBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String taskID = XParamUtils.getString("task", params);
        TaskModel task = taskID == null ? null : taskBO.load(taskID);
        if (task == null || TaskState.Completed.name().equals(task.getStatus()) || TaskState.Rejected.name().equals(task.getStatus())) {
            throw new WebOSBOException("The task " + taskID + " is not open.");
        }
        task.setStatus(TaskState.Completed.name());
        taskBO.update(task.getUuid(), task);

        GlobalVariable variable = new GlobalVariable();
        ProcessInstanceModel process = processBO.load(task.getProcessUUID());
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
        eventBO.message(message);
        return new ObjectWebDataservice(task);
    }
}
