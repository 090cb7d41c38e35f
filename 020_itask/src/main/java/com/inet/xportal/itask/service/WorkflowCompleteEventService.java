package com.inet.xportal.itask.service;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.event.NodeStatusMessage;
import com.inet.xportal.common.utils.TimeUtils;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.message.NodeMessage;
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
 * The WorkflowCompleteEventService is used to listen the event of firm-T which
 * is completed
 * 
 *
 */
@Named("WorkflowCompleteEventService")
@XPortalEvent(clazz = NodeStatusMessage.class)
public class WorkflowCompleteEventService implements EventProvider<NodeStatusMessage> {
    private static final Logger logger = LoggerFactory.getLogger(WorkflowCompleteEventService.class);

    @Inject
    private TaskRequestBO requestBO;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.inet.xportal.web.event.EventProvider#delivery(java.lang.Object)
     */
    @Override
    public void delivery(NodeStatusMessage message) {
        // Without global variables there is no element to resolve, so the event is ignored.
        if (message == null || message.getVariable() == null) {
            logger.debug("Invalidate message!");
            return;
        }
        // The resolved value must be a String. A proxy left unwrapped by getVariable makes this
        // cast throw.
        String element = (String) getVariable(message.getVariable(), "element");
        if (!StringUtils.hasLength(element)) {
            logger.debug("The element of this data is missed!");
            return;
        }
        TaskRequest request = requestBO.load(element);
        if (request == null) {
            logger.debug("The element {} is not found!", element);
            return;
        }
        // The status is only set in memory here. It is persisted by the update inside
        // processCompletion.
        request.setStatus(
                message.isRejected() ? FirmTaskStatus.REJECTED.name() : FirmTaskStatus.COMPLETED.name());
        processCompletion(request, message.getProcessUUID(), message.getExecutorCode(), message.getExecutorName());
    }

    /**
     * Get the value of a specific variable which may be a proxy
     * 
     * @param _global
     *            {@link GlobalVariable}
     * @param _name
     *            {@link String}
     * @return Object
     */
    private Object getVariable(GlobalVariable _global, String _name) {
        Object obj = _global.getVariable(_name);
        // Only a VariableProxy whose isProxy() is false is unwrapped to its value. A real proxy is
        // returned as the proxy object itself.
        if (obj != null && (obj instanceof VariableProxy)) {
            VariableProxy vProxy = (VariableProxy) obj;
            if (!vProxy.isProxy()) {
                obj = vProxy.getValue();
            }
        }
        return obj;
    }

    /**
     * Complete an firm-T
     * 
     * @param request
     *            {@link TaskRequest}
     * @param _processUUID
     *            {@link String}
     * @param _processor
     *            {@link String}
     * @param _processName
     *            {@link String}
     */
    private void processCompletion(TaskRequest request, String _processUUID, String _processor,
            String _processName) {
        NodeMessage message = new NodeMessage();
        message.setRequestID(request.getUuid());
        request
                .setCompletedTime(
                        new Date().getTime());
        // The completed time must be set first, because the duration is computed from it.
        request.setAmountTime(TimeUtils.hourDiff(request.getRequestTime(),
                request.getCompletedTime(), TimeUnit.MINUTES));
        /*
         * If the mission is not null then it is from application. Submit the mission
         * into the bus to broadcasting
         */
        requestBO.update(request.getUuid(), request);
        // The update runs before this check, so the status is stored even when no broadcast
        // follows. The pushed action is the final status from delivery, REJECTED or COMPLETED.
        if (StringUtils.hasLength(request.getAdditionalID())) {
            message.setAction(request.getStatus());
            message.setAdditionalID(request.getAdditionalID());
            WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(message);
        }
    }

}
