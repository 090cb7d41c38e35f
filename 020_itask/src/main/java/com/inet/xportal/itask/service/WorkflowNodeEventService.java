/*
 * Records the progress of a workflow run for task requests. On each synchronised node message it
 * resolves the task request named by the "element" variable. It then either completes the stored
 * history entry for that task in the graph or creates a new entry from the task model. After the
 * history is saved, it pushes a SUBMITTED NodeMessage carrying that history through PushEventBO,
 * but only when the request has an additional id. Control runs from delivery through getVariable
 * to processExecution.
 */
package com.inet.xportal.itask.service;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.event.SynchNodeMessage;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.common.utils.TimeUtils;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.message.NodeMessage;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.event.EventProvider;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The WorkflowNodeEventService is used to listen the event of firm-T (which is
 * not completed)
 * 
 *
 */
@Named("WorkflowNodeEventService")
@XPortalEvent(clazz = SynchNodeMessage.class)
public class WorkflowNodeEventService implements EventProvider<SynchNodeMessage> {
    private static final Logger logger = LoggerFactory.getLogger(WorkflowNodeEventService.class);

    @Inject
    private TaskRequestBO requestBO;
    @Inject
    protected TaskHistoryBO historyBO;

    /**
     * @see EventProvider#delivery(Object)
     */
    @Override
    public void delivery(SynchNodeMessage message) {
        // A message without a graph, a task or variables cannot be mapped to a history entry, so
        // it is dropped before any lookup.
        if (message == null || message.getGraph() == null || message.getTask() == null
                || message.getVariable() == null) {
            logger.debug("Invalidate message!");
            return;
        }
        /*
         * Check the element if validate
         */
        String element = (String) getVariable(message.getVariable(), "element");
        // The element variable holds the task request id; processing ends when it is missing or
        // empty, and also when no stored request has that id.
        if (!StringUtils.hasLength(element)) {
            logger.debug("The element of this data is missed!");
            return;
        }
        TaskRequest task = requestBO.load(element);
        if (task == null) {
            logger.debug("The element {} is not found!", element);
            return;
        }
        /*
         * Process the node
         */
        processExecution(message.getGraph(), message.getTask(), task, message.getProcessUUID(),
                message.getExecutorCode(), message.getExecutorName(),
                (String) getVariable(message.getVariable(), "application"));

    }

    /**
     * Get the value of a specific variable which may be a proxy
     * 
     * @param global
     *            {@link GlobalVariable}
     * @param name
     *            {@link String}
     * @return Object
     */
    private Object getVariable(GlobalVariable global, String name) {
        // A VariableProxy is unwrapped only when isProxy() is false; a proxy reporting true is
        // returned as the wrapper itself, and other values pass through unchanged.
        Object obj = global.getVariable(name);
        if (obj != null && (obj instanceof VariableProxy)) {
            VariableProxy vProxy = (VariableProxy) obj;
            if (!vProxy.isProxy()) {
                obj = vProxy.getValue();
            }
        }
        return obj;
    }

    /*
     * processing an executed node
     */
    private void processExecution(GraphProcessModel g_model, TaskModel t_model, TaskRequest requestData,
            String p_uuid, String _executor, String executorName, String application) {
        if (t_model == null) {
            return;
        }
        // The message is created first with the request id but sent only at the end, once the
        // history is stored and its uuid is known.
        NodeMessage message = new NodeMessage();
        message.setRequestID(requestData.getUuid());
        /*
         * Update the open history with the task model
         */
        logger.debug("Task {} is executing...", t_model.getName());
        logger.debug("Load taskID {} in history with graph {}", t_model.getUuid(),
                g_model.getUuid());
        // When an entry exists for this graph and task, it is marked completed whatever the
        // model's status; when none exists, a new entry is built below.
        TaskHistory history = historyBO.loadTaskInGraph(g_model.getUuid(), t_model.getUuid());
        if (history != null) {
            logger.debug("Mark task name {} is completed with status: {}", t_model.getName(),
                    t_model.getStatus());
            history.setCompletedTime(
                    new Date().getTime());
            history.setProcessor(_executor);
            history.setProcessorName(executorName);
            // Elapsed time runs from the entry's creation to the completion time just set, with
            // TimeUnit.MINUTES passed to hourDiff.
            history.setAmountTime(TimeUtils.hourDiff(history.getCreated(),
                    history.getCompletedTime(), TimeUnit.MINUTES));
            logger.debug("ExpiredTime Taskmodel is {} & TaskOpen is {}", t_model.getExpiredTask(), history.getExpiredTask());
            historyBO.update(history.getUuid(), history);
        } else {
            logger.debug("Open task history with taskModel: {} and status: {}", t_model.getName(),
                    t_model.getStatus());
            // A new entry copies the request id, organisation and name from the request, and the
            // actors, time limits, expiry and attributes from the task model; the executor is
            // recorded as the sender.
            history = new TaskHistory();
            /*
             * Request
             */
            history.setRequestID(requestData.getUuid());
            history.setOrganId(requestData.getOrganId());
            /*
             * Task Info
             */
            history.setGraphID(g_model.getUuid());
            history.setProcessUUID(p_uuid);
            history.setName(requestData.getName());
            history.setSender(_executor);
            history.setSenderName(executorName);
            history.setTaskID(t_model.getUuid());
            history.setTaskName(t_model.getName());
            history.setActors(t_model.getActors());
            history.setTimeProcess(t_model.getTimeProcess());
            history.setTimeUnit(t_model.getTimeUnit());
            history.setExpiredTask(t_model.getExpiredTask());
            history.setAttributes(t_model.getAttributes());
            /*
             * Check the task status
             */
            if (TaskState.Completed.name().equals(t_model.getStatus())
                    || TaskState.Rejected.name().equals(t_model.getStatus())) {
                history.setCompletedTime(
                        new Date().getTime());
                history.setProcessor(_executor);
                history.setProcessorName(executorName);
                history.setIsCommission(t_model.isCommission());
                history.setCommissions(t_model.getCommissions());
                history.setAmountTime(TimeUtils.hourDiff(history.getCreated(),
                        history.getCompletedTime(), TimeUnit.MINUTES));
            }
            /*
             * Busyness Info
             */
            history.setAppID(application);
            // The screen id is set only when the attributes exist and contain a "screen" key, so a
            // missing key leaves it unset instead of failing.
            if (t_model.getAttributes() != null && t_model.getAttributes().has("screen")) {
                history.setScreenID(t_model.getAttributes().getString("screen"));
            }
            // add returns the generated id, which is written back so the message below carries the
            // history with its uuid.
            history.setUuid(historyBO.add(history));
        }
        logger.debug("message history with uuid: {} ", history.getUuid());
        message.setHistory(history);
        /*
         * If the mission is not null then it is from application. Submit the mission
         * into the bus to broadcasting
         */
        if (StringUtils.hasLength(requestData.getAdditionalID())) {
            // Requests with an additional id get a SUBMITTED notification whose department is the
            // task name; requests without one are only recorded in history.
            message.setAction(FirmTaskStatus.SUBMITTED.name());
            message.setAdditionalID(requestData.getAdditionalID());
            message.setDepartment(t_model.getName());
            WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(message);
        }
    }

}
