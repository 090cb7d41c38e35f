package com.inet.workflow.web.bo;

import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The task nodes of the workflow process instances, one record per task (TaskModel).
 */
@Named("WorkflowTaskBO")
public class TaskBO extends MagicContentBO<TaskModel> {

    protected static final Logger logger = LoggerFactory.getLogger(TaskBO.class);

    @Inject
    protected TaskBO(MagicContentBF contentBF) {
        super(contentBF, "workflow-task");
    }

    /**
     * The tasks of the process instance in the graph that are neither Completed nor Rejected;
     * null when the store fails.
     */
    public SearchDTO<TaskModel> open(String graphID, String requestID, String processUUID) {
        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        query.field("graphUUID").equal(graphID);
        query.field("processUUID").equal(processUUID);
        query.field("status").notIn(Arrays.asList("Completed", "Rejected"));
        try {
            return super.query(query);
        } catch (WebOSBOException ex) {
            logger.error("Open tasks of process {} fail.", processUUID, ex);
            return null;
        }
    }

    /**
     * The tasks of the graphs of the zone and context whose actors include one of the given actors.
     */
    public SearchDTO<TaskModel> queryGraphByActor(String zone, String context, List<String> actors) throws WebOSBOException {
        QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
        // a task keeps no zone or context of its own: its graph is one of the zone and context
        query.field("graphUUID").in(WebContext.INSTANCE.cache().getBean(ProcessActorBO.class).processIDByContext(zone, context));
        query.field("actors").in(actors);
        return super.query(query);
    }

    @Override
    protected Class<TaskModel> getClassConvetor() {
        return TaskModel.class;
    }
}
