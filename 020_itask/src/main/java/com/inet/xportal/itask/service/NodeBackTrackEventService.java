/*
 * Listens for workflow node back-track messages and removes, through TaskHistoryBO, the task
 * history records of the listed tasks within the message's graph.
 */
package com.inet.xportal.itask.service;

import com.inet.workflow.web.event.NodeBacktrackMessage;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The NodeBacktrackEventService listens the back-track of data services
 * 
 *
 */
@Named("NodeBackTrackEventService")
@XPortalEvent(clazz = NodeBacktrackMessage.class)
public class NodeBackTrackEventService implements EventProvider<NodeBacktrackMessage> {
    private static final Logger logger = LoggerFactory.getLogger(NodeBackTrackEventService.class);

    @Inject
    protected TaskHistoryBO historyBO;

    /**
     * @see com.inet.xportal.web.event.EventProvider#delivery(java.lang.Object)
     */
    @Override
    public void delivery(NodeBacktrackMessage message) {
        // A null message or an empty task list is dropped with a debug log, so removeByTask is
        // called only when there is at least one task.
        if (message == null || CollectionUtils.isEmpty(message.getTasks())) {
            logger.debug("Invalidate message!");
            return;
        }
        historyBO.removeByTask(message.getGraphID(), message.getTasks());
    }

}
