/*
 * Stores one history record per workflow task occurrence and answers the list, count, removal and
 * report queries built on those records. Each method builds a QueryImpl from field conditions and
 * passes it to the inherited load, count, query, update or remove method; the class keeps no state
 * beyond the static child-type map. A record is open while completedTime is 0 and completed once
 * it is above 0. updateCompleted therefore moves records out of what existOpenTask, hasNoOpenTask
 * and countOpenTask see and into what queryCompletedTask and reportLated see. Several queries
 * share the same exclusive filter on the exclusive and roles fields.
 */
package com.inet.xportal.itask.bo;

import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.data.TaskRole;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FirmTaskHistory Business Object
 * 
 */
@Named("FirmTaskHistoryBO")
public class TaskHistoryBO extends MagicContentBO<TaskHistory> {

    protected static final Logger         logger         = LoggerFactory.getLogger(TaskHistoryBO.class);

    /**
     * Maps the nested list fields workers and roles to TaskNote and TaskRole; it is shared by all
     * instances and handed to the base class through childrenConvertMap.
     */
    static Map<String, Class<?>>          childrenConvert = new HashMap<>();
    static {
        childrenConvert.put("workers", TaskNote.class);
        childrenConvert.put("roles", TaskRole.class);
        
    }

    @Inject
    protected TaskHistoryBO(MagicContentBF contentBF) {
        // Passes the injected content BF and the fixed name "firmtask-history" to the base class.
        super(contentBF, "firmtask-history");
    }

    /**
     * Upserts by graph and task: when no record matches the item's graphID and taskID, the item is
     * inserted and the base add result is returned. Otherwise the stored record is overwritten
     * with the item under the stored uuid, and that uuid is returned.
     */
    @Override
    public String add(TaskHistory item) throws WebOSBOException {
        // firmtask: save & update wf task
        TaskHistory exist = loadTaskInGraph(item.getGraphID(), item.getTaskID());
        logger.debug("TaskHistory info {} item {}", item, exist);
        if (exist == null) {
            return super.add(item);
        } else {
            // On completion (completedTime above 0), the incoming item takes over the stored
            // created time, deadline, late reason, exclusive list, workers, roles and count, so
            // these stored values survive the overwrite below. An item with completedTime 0
            // replaces them with its own values.
            if (item.getCompletedTime() > 0) {
                item.setCreated(exist.getCreated());
                item.setExpiredTask(exist.getExpiredTask());
                item.setLateReason(exist.getLateReason());
                item.setExclusive(exist.getExclusive());
                item.setWorkers(exist.getWorkers());
                item.setRoles(exist.getRoles());
                item.setCount(exist.getCount());
            }
            super.update(exist.getUuid(), item);
            return exist.getUuid();
        }
    }

    /**
     * Matches on graphID and taskID together and returns what the inherited load gives for that
     * query.
     */
    public TaskHistory loadTaskInGraph(String graphID, String taskID) throws WebOSBOException {
        return super.load(
            new QueryImpl().field("graphID").equal(graphID).field("taskID").equal(taskID));
    }

    /**
     * Same lookup keyed on the process uuid instead of the graph; exclusiveUpdate calls it with a
     * workflow task's uuid as the taskID.
     */
    public TaskHistory loadTaskInProcess(String processUUID, String taskID) throws WebOSBOException {
        return super.load(
            new QueryImpl().field("processUUID").equal(processUUID).field("taskID").equal(taskID));
    }

    /**
     * Adds two conditions to the graph and task match: the record's actors must include one of the
     * given actors, and the exclusive filter applies only when exclusive is non-empty.
     */
    public TaskHistory loadTaskInGraph(String graphID, String taskID, String exclusive, List<String> actors)
                                                                                                            throws WebOSBOException {
        Query<JSONDB> bq = new QueryImpl().field("graphID").equal(graphID);
        bq.field("taskID").equal(taskID);
        bq.field("actors").in(actors);
        if (StringUtils.hasLength(exclusive)) {
            // Exclusive filter, first half: the record passes when its exclusive field is missing,
            // empty, or not equal to the given value.
            bq.and(bq.or(bq.criteria("exclusive").doesNotExist(), bq.criteria("exclusive").sizeEq(0), bq.criteria("exclusive").notEqual(exclusive)));
            // Second half, ANDed with the first: the roles field must be missing or empty, or one
            // of its entries must have the given value as username. Example: exclusive "u1"
            // against a record with roles [{username "u2"}] fails this half, so the record is
            // dropped.
            bq.and(bq.or(bq.criteria("roles").doesNotExist(), bq.criteria("roles").sizeEq(0), bq.criteria("roles.username").equal(exclusive)));
        }
        
        return super.load((QueryImpl<JSONDB>) bq);
    }

    /**
     * True when at least one open record (completedTime 0) exists for this process and task after
     * the exclusive filter; the filter is skipped for a null or empty exclusive.
     */
    public boolean existOpenTask(String processUUID, String taskID, String exclusive) throws WebOSBOException {
        // exclusive, role
        Query<JSONDB> bq = new QueryImpl().field("completedTime").equal(0);
        bq.field("processUUID").equal(processUUID);
        bq.field("taskID").equal(taskID);
        if (StringUtils.hasLength(exclusive)) {
            bq.and(bq.or(bq.criteria("exclusive").doesNotExist(), bq.criteria("exclusive").sizeEq(0), bq.criteria("exclusive").notEqual(exclusive)));
            bq.and(bq.or(bq.criteria("roles").doesNotExist(), bq.criteria("roles").sizeEq(0), bq.criteria("roles.username").equal(exclusive)));
        }
        return super.count((QueryImpl<JSONDB>) bq) > 0;
    }

    /**
     * Restricts open records to the given graphs and actors, then projects graphID and count and
     * groups by graphID with count summed. Each returned item therefore carries one graph and the
     * total of its records' count values, not a number of records.
     */
    public SearchDTO<TaskHistory> countOpenTask(List<String> graphIds, List<String> actors,
                                                String exclusive) throws WebOSBOException {
        // roles
        Query<JSONDB> bq = new QueryImpl().field("completedTime").equal(0);
        bq.field("graphID").in(graphIds);
        bq.field("actors").in(actors);
        if (StringUtils.hasLength(exclusive)) {
            bq.and(bq.or(bq.criteria("exclusive").doesNotExist(), bq.criteria("exclusive").sizeEq(0), bq.criteria("exclusive").notEqual(exclusive)));
            bq.and(bq.or(bq.criteria("roles").doesNotExist(), bq.criteria("roles").sizeEq(0), bq.criteria("roles.username").equal(exclusive)));
        }
        bq.projection("graphID", "count").group(GroupOperator.FIRST, "graphID").group(GroupOperator.SUM, false, "count");  
                
        return  super.query((QueryImpl<JSONDB>) bq);
    }

    /**
     * Returns the open records of one graph and request.
     */
    public SearchDTO<TaskHistory> loadOpenTask(String graphID, String requestID, String exclusive) throws WebOSBOException {

        Query<JSONDB> bq = new QueryImpl().field("completedTime").equal(0);
        bq.field("graphID").equal(graphID);
        bq.field("requestID").equal(requestID);
        if (StringUtils.hasLength(exclusive)) {
        }
        return super.query((QueryImpl<JSONDB>) bq);
    }

    /**
     * True when the process has no open record; a process with no records at all also yields true.
     */
    public boolean hasNoOpenTask(String processUUID) throws WebOSBOException {
        Query<JSONDB> bq = new QueryImpl().field("completedTime").equal(0);
        bq.field("processUUID").equal(processUUID);
        return super.count((QueryImpl<JSONDB>) bq) <= 0;
    }

    /**
     * Marks every open record of the process as completed in one update, setting completedTime to
     * now along with the processor id and name. Records that are already completed keep their
     * earlier values, because the query only matches completedTime 0.
     */
    public void updateCompleted(String processUUID, String processor, String processorName)
                                                                                           throws WebOSBOException {
        Query<JSONDB> bq = new QueryImpl().field("completedTime").equal(0);
        bq.field("processUUID").equal(processUUID);
        super.update((UpdateImpl<JSONDB>) new UpdateImpl().set("completedTime", new Date().getTime()).set("processor", processor).set("processorName", processorName), (QueryImpl<JSONDB>) bq);
    }

    public void exclusiveUpdate(String graphID, String requestID, String processUUID, List<String> exclusive,
                                List<TaskRole> roles) {
        // Nothing is written when both lists are null or empty, so no workflow lookup is made.
        if (CollectionUtils.isEmpty(exclusive) && CollectionUtils.isEmpty(roles))
            return;
        // Fetches the workflow TaskBO from the web context cache and lists the open workflow tasks
        // of this graph, request and process; each task's uuid then serves as the taskID for
        // finding its history record.
        TaskBO taskBO = WebContext.INSTANCE.cache().getBean(TaskBO.class);
        SearchDTO<TaskModel> tasks = taskBO.open(graphID, requestID, processUUID);
        if (tasks != null && tasks.getTotal() > 0) {
            for (TaskModel taskM : tasks.getItems()) {
                TaskHistory history = loadTaskInProcess(processUUID, taskM.getUuid());
                if (history != null) {
                    // A non-empty exclusive list replaces the record's exclusive list as a whole.
                    if (!CollectionUtils.isEmpty(exclusive))
                        history.setExclusive(exclusive);
                    if (!CollectionUtils.isEmpty(roles)) {
                        // When a role names this record's task (compared ignoring case) and is not
                        // already among the record's roles, the record's roles are set to the
                        // whole given list, not just the matching role. Otherwise the roles stay
                        // as stored.
                        for (TaskRole role : roles) {
                            if (history.getTaskName().equalsIgnoreCase(role.getTaskName()) && !history.getRoles().contains(role)) {
                                history.setRoles(roles);
                            }
                        }
                        logger.debug("update history: {} with {} role(s)",history.getUuid(), roles.size());
                    }
                    // The record is written back even when nothing in it changed.
                    super.update(history.getUuid(), history);
                }
            }
        }
    }

    /**
     * Deletes every record of the request, open or completed.
     */
    public void removeByRequestID(String requestID) throws WebOSBOException {
        super.remove(new QueryImpl().field("requestID").equal(requestID));
    }

    /**
     * Deletes every record of the graph, open or completed.
     */
    public void removeByGraphID(String graphID) throws WebOSBOException {
        super.remove(new QueryImpl().field("graphID").equal(graphID));
    }

    public SearchDTO<TaskHistory> queryByRequestID(String requestID) throws WebOSBOException{
        // The minus sign orders by created descending, so the newest record comes first.
        final QueryImpl<JSONDB> bq = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("requestID").equal(requestID).order("-created");
        return super.query(bq);
    }

    /**
     * Lists completed records of one graph for the given actors, newest first, with the exclusive
     * filter when exclusive is non-empty.
     */
    public SearchDTO<TaskHistory> queryCompletedTask(String graphID, String exclusive, List<String> actors, int skip, int limit)
                                                                                    throws WebOSBOException {
        Query<JSONDB> bq = new QueryImpl().field("graphID").equal(graphID);
        bq.field("actors").in(actors);
        bq.field("completedTime").greaterThan(0).order("-created");
        if (StringUtils.hasLength(exclusive)) {
            bq.and(bq.or(bq.criteria("exclusive").doesNotExist(), bq.criteria("exclusive").sizeEq(0), bq.criteria("exclusive").notEqual(exclusive)));
            bq.and(bq.or(bq.criteria("roles").doesNotExist(), bq.criteria("roles").sizeEq(0), bq.criteria("roles.username").equal(exclusive)));
        }
        // A skip or limit of 0 or below adds no offset or no limit, so skip 0 and limit 0 return
        // every match.
        if (skip > 0) {
            bq.offset(skip);
        }
        if (limit > 0) {
            bq.limit(limit);
        }
        return super.query((QueryImpl<JSONDB>) bq);
    }
    
    /**
     * Deletes the completed records that queryCompletedTask would list, further restricted to the
     * given task IDs and without paging.
     */
    public void removeCompletedTask(String graphID, String exclusive, List<String> actors,
            List<String> taskIDs) throws WebOSBOException {
        Query<JSONDB> bq = new QueryImpl().field("graphID").equal(graphID);
        bq.field("actors").in(actors);
        bq.field("taskID").in(taskIDs);
        bq.field("completedTime").greaterThan(0);
        if (StringUtils.hasLength(exclusive)) {
            bq.and(bq.or(bq.criteria("exclusive").doesNotExist(),
                    bq.criteria("exclusive").sizeEq(0),
                    bq.criteria("exclusive").notEqual(exclusive)));
            bq.and(
                    bq.or(bq.criteria("roles").doesNotExist(),
                            bq.criteria("roles").sizeEq(0),
                            bq.criteria("roles.username").equal(exclusive)));
        }
        super.remove((QueryImpl<JSONDB>) bq);
    }

    /**
     * Deletes records of the graph whose taskID is in the list, whatever their completion state.
     */
    public void removeByTask(String graphID, List<String> taskID) throws WebOSBOException {
        super.remove(new QueryImpl().field("graphID").equal(graphID).field("taskID").in(taskID));
    }

    /**
     * Projects processor and processorName across all records and groups on both with FIRST,
     * giving one item per processor id and name pair.
     */
    public SearchDTO<TaskHistory> queryProcessor() throws WebOSBOException {
        final QueryImpl<JSONDB> bq = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>()
        .projection("processor", "processorName")
        .group(GroupOperator.FIRST, "processor", "processorName");
        return super.query(bq);
    }

    /**
     * Summary for one processor: records are grouped by graphID and name with count summed. The
     * completed flag picks completed records (completedTime above 0) or open ones (0).
     */
    public SearchDTO<TaskHistory> request(String processor, boolean completed, long fromDate, long toDate)
                                                                                    throws WebOSBOException {
        Query<JSONDB> bq = new QueryImpl().field("processor").equal(processor);
        bq.projection("graphID", "name", "count");
        bq.group(GroupOperator.FIRST, "graphID", "name");
        bq.group(GroupOperator.SUM, "count");
        // A fromDate or toDate of 0 or below leaves that side of the created range open; both
        // bounds are inclusive.
        if (fromDate > 0)
            bq.field("created").greaterThanOrEq(fromDate);
        if (toDate > 0)
            bq.field("created").lessThanOrEq(toDate);
        if (completed)
            bq.field("completedTime").greaterThan(0);
        else
            bq.field("completedTime").equal(0);
        return super.query((QueryImpl<JSONDB>) bq);
    }

    /**
     * Every condition is optional: an empty graphID or processor and non-positive dates add
     * nothing, so with all of them empty the query matches every record. TaskReportBO builds its
     * task report from this result.
     */
    public SearchDTO<TaskHistory> report(String graphID, String processor, long fromDate, long toDate)
                                                                                    throws WebOSBOException {
        Query<JSONDB> bq = new QueryImpl();
        if (StringUtils.hasLength(graphID)) {
            bq.field("graphID").equal(graphID);
        }
        if (StringUtils.hasLength(processor)) {
            bq.field("processor").equal(processor);
        }
        if (fromDate > 0)
            bq.field("created").greaterThanOrEq(fromDate);
        if (toDate > 0)
            bq.field("created").lessThanOrEq(toDate);
        return super.query((QueryImpl<JSONDB>) bq);
    }

    public SearchDTO<TaskHistory> reportLated(String graphID, String processor, long fromDate, long toDate)
                                                                                    throws WebOSBOException {
        // Completed records that had a deadline and were finished after it. The where clause
        // compares two fields of the same record: expiredTask 1000 with completedTime 1500
        // matches, while completedTime 900 does not.
        Query<JSONDB> bq = new QueryImpl().field("completedTime").greaterThan(0);
        bq.field("expiredTask").greaterThan(0);
        bq.where("this.expiredTask < this.completedTime");
        if (StringUtils.hasLength(graphID)) {
            bq.field("graphID").equal(graphID);
        }
        if (StringUtils.hasLength(processor)) {
            bq.field("processor").equal(processor);
        }
        if (fromDate > 0)
            bq.field("created").greaterThanOrEq(fromDate);
        if (toDate > 0)
            bq.field("created").lessThanOrEq(toDate);
        return super.query((QueryImpl<JSONDB>) bq);
    }

    public SearchDTO<TaskHistory> reportLate(String graphID, String processor, long fromDate, long toDate)
                                                                                    throws WebOSBOException {
        // Open records whose deadline lies before the moment the query is built; records without a
        // deadline (expiredTask 0) are left out.
        Query<JSONDB> bq = new QueryImpl().field("completedTime").equal(0);
        bq.field("expiredTask").greaterThan(0);
        bq.field("expiredTask").lessThan(System.currentTimeMillis());
        if (StringUtils.hasLength(graphID)) {
            bq.field("graphID").equal(graphID);
        }
        if (StringUtils.hasLength(processor)) {
            bq.field("processor").equal(processor);
        }
        if (fromDate > 0)
            bq.field("created").greaterThanOrEq(fromDate);
        if (toDate > 0)
            bq.field("created").lessThanOrEq(toDate);
        return super.query((QueryImpl<JSONDB>) bq);
    }

    //TaskStatus
    public long countTaskStatus(List<String> actors, String exclusive, int hour)
            throws WebOSBOException {
        // Counts the records matched by the query that taskStatusBuilder builds.
        QueryImpl<JSONDB> bq = taskStatusBuilder(actors, exclusive, hour);
        return super.count(bq);
    }
    
    
    /**
     * Builds a query over open records; a null or empty actors list drops the actor condition
     * instead of matching nothing.
     */
    public QueryImpl<JSONDB> taskStatusBuilder(List<String> actors, String exclusive, int hour) throws WebOSBOException {
        Query<JSONDB> bq = new QueryImpl().field("completedTime").equal(0);
        // A negative hour skips the deadline conditions; otherwise the deadline must exist and lie
        // more than hour hours before now. Example: hour 2 at time T keeps records with
        // expiredTask below T - 7,200,000, and hour 0 keeps all overdue open records.
        if (hour >= 0) {
            bq.field("expiredTask").greaterThan(0);
            // The L suffix makes the multiplication long, so a large hour such as 1000
            // (3,600,000,000 ms) does not overflow int.
            bq.field("expiredTask").lessThan(System.currentTimeMillis() - (hour * 3600000L));
        }
        if (!CollectionUtils.isEmpty(actors)) {
            bq.field("actors").in(actors);
        }
        if (StringUtils.hasLength(exclusive)) {
            bq.and(bq.or(bq.criteria("exclusive").doesNotExist(),
                    bq.criteria("exclusive").sizeEq(0),
                    bq.criteria("exclusive").notEqual(exclusive)));
            bq.and(
                    bq.or(bq.criteria("roles").doesNotExist(),
                            bq.criteria("roles").sizeEq(0),
                            bq.criteria("roles.username").equal(exclusive)));
        }
        return (QueryImpl<JSONDB>) bq;
    }

    @Override
    protected Class<TaskHistory> getClassConvetor() {
        // Names TaskHistory as the type the base class converts results into.
        return TaskHistory.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return this.childrenConvert;
    }
}
