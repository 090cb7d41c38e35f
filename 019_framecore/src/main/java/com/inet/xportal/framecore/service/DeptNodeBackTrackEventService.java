/*
 * Handles workflow node backtrack events by removing the report summary entries of the tasks named
 * in the message. A message that is null or carries no tasks is logged at debug level and ignored,
 * so removeByTasks is called only with a non-empty task collection.
 */
package com.inet.xportal.framecore.service;

import com.inet.workflow.web.event.NodeBacktrackMessage;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * track back node workflow event similator class
 *
 */
@Named("DeptNodeBackTrackEventService")
@XPortalEvent(clazz = NodeBacktrackMessage.class)
public class DeptNodeBackTrackEventService implements EventProvider<NodeBacktrackMessage> {

    private static final Logger logger = LoggerFactory.getLogger(DeptNodeBackTrackEventService.class);
    @Inject
    protected ReportSummaryBO summaryBO;

    @Override
    public void delivery(NodeBacktrackMessage data) {
        if (data == null || CollectionUtils.isEmpty(data.getTasks())) {
            logger.debug("Invalidate message!");
            return;
        }
        this.summaryBO.removeByTasks(data.getTasks());
    }

}
