/*
 * Stands in for the workflow engine's data service "cloudwfltaskexecution" (the engine is a separate product module,
 * not in this tree): executes the open "task" of a running process in the program's own store ("workflow-task"),
 * and sends the executed node with the process variables ("workflow-process-instance") as the engine does
 * (SynchNodeMessage). A process has only the one task "cloudwflprocstart" opened (no node graph is stored), so no next
 * task is opened: the process ends, Completed, and its end is sent as the engine does (NodeStatusMessage).
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.event.NodeStatusMessage;
import com.inet.workflow.web.event.SynchNodeMessage;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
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

        ProcessInstanceModel process = processBO.load(task.getProcessUUID());
        SynchNodeMessage message = ProcessStartStandIn.synch(task, process);
        eventBO.message(message);
        SearchDTO<TaskModel> open = taskBO.open(task.getGraphUUID(), null, task.getProcessUUID());
        if (process != null && open != null && open.getTotal() == 0) {
            process.setStatus(TaskState.Completed.name());
            processBO.update(process.getUuid(), process);
            NodeStatusMessage end = new NodeStatusMessage();
            end.setVariable(message.getVariable());
            end.setProcessUUID(process.getUuid());
            end.setExecutorCode(message.getExecutorCode());
            end.setExecutorName(message.getExecutorName());
            eventBO.message(end);
        }
        return new ObjectWebDataservice(task);
    }
}
