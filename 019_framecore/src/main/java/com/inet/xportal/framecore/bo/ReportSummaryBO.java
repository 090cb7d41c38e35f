/*
 * Keeps one report record per organisation, request and task, and answers the counting queries
 * that reports are built from. Writes go through add, addHistory and updateStatus: add inserts a
 * record or merges completion data into an existing one, addHistory builds a task record from a
 * task history, and updateStatus stamps every record of a request and recomputes its late flags.
 * Every read starts from TaskQueryBuilder, which filters and optionally groups, and each report
 * method then adds its own criteria. The totalBriefcase methods reduce a result to a count of
 * distinct request IDs.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.framecore.model.ReportSummary;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered for injection under the name ReportSummaryBO; all storage calls go through the
 * inherited MagicContentBO methods typed to ReportSummary.
 */
@Named("ReportSummaryBO")
public class ReportSummaryBO extends MagicContentBO<ReportSummary> {

    /**
     * Shared static logger; only add writes to it, at debug level, when it merges into an existing
     * record.
     */
    protected static final Logger logger = LoggerFactory.getLogger(ReportSummaryBO.class);

    @Inject
    protected ReportSummaryBO(MagicContentBF magicContentBF) {
        // Hands the injected MagicContentBF and a fixed string name to the parent constructor.
        super(magicContentBF, "expway-report-summary");
    }

    /**
     * Upserts on the key organId, requestID and taskID, and returns the UUID of the record that
     * was inserted or updated.
     */
    @Override
    public String add(ReportSummary summary) throws WebOSBOException {
        // A record with the same three key fields means this call is a merge, not an insert.
        ReportSummary data = loadByRequestID(summary.getOrganId(), summary.getRequestID(), summary.getTaskID());
        if (data == null) {
            // A new record is late only when an expiry is set and the completion time is after it.
            // Unlike TaskLateUpdate, this does not check the clock, so a record still open is
            // stored as not late: expiry 500 and completed 0 gives 500 < 0, which is false.
            if (summary.getTaskExpiredTask() > 0 && summary.getTaskExpiredTask() < summary.getTaskCompletedTime())
                summary.setTaskLate(true);
            else
                summary.setTaskLate(false);
            // Returns the identifier produced by the parent's add.
            return super.add(summary);
        } else {
            logger.debug("report summary update taskID {}", data.getTaskID());
            // Only the completion time and the processor fields come from the incoming summary;
            // every other field keeps its stored value.
            data.setTaskCompletedTime(summary.getTaskCompletedTime());
            data.setTaskProcessor(summary.getTaskProcessor());
            data.setTaskProcessorName(summary.getTaskProcessorName());
            // The flag is recomputed after the copy so that it reflects the new completion time,
            // and the clock is used for a task that is still open.
            TaskLateUpdate(data);
            // The record is saved under its own UUID, and that UUID is returned, so callers get
            // the stored identifier whether the record was new or merged.
            super.update(data.getUuid(), data);
            return data.getUuid();
        }
    }

    /**
     * Deletes, in one query, every record whose taskID is in the given list.
     */
    public void removeByTasks(List<String> taskIds) throws WebOSBOException {
        Query query = new QueryImpl() //
                .field("taskID").in(taskIds);
        super.remove((QueryImpl) query);
    }

    /**
     * Finds the record for one organisation, request and task; add and addHistory test the result
     * for null to choose between insert and update.
     */
    public ReportSummary loadByRequestID(String organId, String requestID, String taskID) throws WebOSBOException {
        Query query = new QueryImpl() //
                .field("organId").equal(organId) //
                .field("requestID").equal(requestID) //
                .field("taskID").equal(taskID);
        return super.load((QueryImpl) query);
    }

    /**
     * Copies the citizen's UUID, full name, identity and birthday onto the record in memory only.
     * Nothing is saved here, so the caller must store the record afterwards.
     */
    public void updateProfile(ReportSummary data, UserProfile profile) throws WebOSBOException {
        data.setCitizenID(profile.getUuid());
        data.setCitizenName(profile.getFullname());
        data.setCitizenIdentity(profile.getIdentity());
        data.setCitizenBirthday(profile.getBirthday());
    }

    /**
     * Marks the end of processing for all task records of a request. Every record gets
     * processCompleted set to time, and also completed when the status is PUBLISHED; each record's
     * late flags are then recomputed and it is saved again.
     */
    public void updateStatus(String organId, String requestID, String status, long time) throws WebOSBOException {
        // Ordered by taskCreated. The record that comes last in this order is the only one whose
        // status changes.
        Query query = new QueryImpl() //
                .field("organId").equal(organId) //
                .field("requestID").equal(requestID) //
                .order("taskCreated");
        UpdateImpl item = new UpdateImpl();
        item.set("processCompleted", time);
        // Only a PUBLISHED status also stamps the completed time. Other statuses leave completed
        // unchanged, so citizenLate is judged on the stored value.
        if (DataStatus.PUBLISHED.name().equals(status))
            item.set("completed", time);
        // The bulk update runs before the query so that the loop reads records that already carry
        // the new times.
        super.update(item, (QueryImpl) query);
        SearchDTO<ReportSummary> result = super.query((QueryImpl) query);
        if (result != null && result.getTotal() > 0) {
            // Counting from 1 makes index equal to the list size exactly on the final element.
            int index = 1;
            for (ReportSummary summary : result.getItems()) {
                // Example: with three records returned, only the third gets setStatus and the
                // first two keep their previous status.
                if (index == result.getItems().size())
                    summary.setStatus(status);
                // Example: appointment 1000 with processCompleted 1500 gives processLate true;
                // with completed 0, citizenLate becomes true once the clock is past 1000.
                if (summary.getAppointment() > 0) {
                    // A record is late when it finished after the appointment or, while not yet
                    // finished, when the appointment is already before the current clock. Records
                    // without an appointment are reset to not late. Each record is saved separately.
                    summary.setProcessLate(summary.getProcessCompleted() > 0 ? summary.getProcessCompleted() > summary.getAppointment() : summary.getAppointment() < System.currentTimeMillis());
                    summary.setCitizenLate(summary.getCompleted() > 0 ? summary.getCompleted() > summary.getAppointment() : summary.getAppointment() < System.currentTimeMillis());
                } else {
                    summary.setProcessLate(false);
                    summary.setCitizenLate(false);
                }
                // Each record is written back by UUID in its own call, after the bulk update
                // above.
                super.update(summary.getUuid(), summary);
                index++;
            }
        }
    }

    /**
     * Applies a task history to a request's report. It updates the matching task record if one
     * exists, or otherwise derives a new task record from any record of the same request; if the
     * request has no record at all, nothing happens.
     */
    public void addHistory(String organId, String requestID, TaskHistory history) {
        ReportSummary summary = this.loadByRequestID(organId, requestID, history.getTaskID());
        if (summary != null) {
            // In this branch only the completion time comes from the history; the task name,
            // processor and expiry keep their stored values.
            summary.setTaskCompletedTime(history.getCompletedTime());
            TaskLateUpdate(summary);
            super.update(summary.getUuid(), summary);
        } else {
            // Matches on organisation and request only, so any task record of the request can
            // serve as the template, whichever one the parent's load returns.
            Query query = new QueryImpl() //
                    .field("organId").equal(organId) //
                    .field("requestID").equal(requestID);
            ReportSummary data = super.load((QueryImpl) query);
            // The loaded record is reused as a template: addHistory overwrites its task fields and
            // passes it on to add.
            if (data != null) {
                // clone
                addHistory(data, history);
            }
        }
    }

    /**
     * Overwrites the task fields of data with the history's values and stores the record through
     * add. add looks it up by the new taskID. When there is no match, add inserts the record and
     * sets taskLate by its own rule, replacing the value set here. When there is a match, add
     * merges the completion time and processors into the existing record.
     */
    public void addHistory(ReportSummary data, TaskHistory history) {
        data.setTaskCreated(history.getCreated());
        data.setTaskCompletedTime(history.getCompletedTime());
        data.setTaskExpiredTask(history.getExpiredTask());
        data.setTaskID(history.getTaskID());
        data.setTaskName(history.getTaskName());
        data.setTaskProcessor(history.getProcessor());
        data.setTaskProcessorName(history.getProcessorName());
        TaskLateUpdate(data);
        add(data);
    }

    /**
     * 任務逾期數
     *
     * @param organId            公私URL
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> taskLate(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        // Starts from the shared filter and the grouping chosen by query_type.
        Query query = TaskQueryBuilder(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl);
        // Overdue and still open: not completed, an expiry set, and that expiry earlier than the
        // clock at query time. This reads the times, not the stored taskLate flag. Example: expiry
        // 1000, completed 0 and clock 1200 matches; completed 1100 does not.
        query.and(query.criteria("taskCompletedTime").equal(0), //
                query.criteria("taskExpiredTask").greaterThan(0), //
                query.criteria("taskExpiredTask").lessThan(System.currentTimeMillis()) //
        );
        return super.query((QueryImpl) query);
    }

    /**
     * 待辦任務量
     *
     * @param organId            公私URL
     * @param procedureId         事件ID
     * @param industry           產業別
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> taskWorking(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        Query query = TaskQueryBuilder(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl);
        // A task counts as pending only while its completion time is 0.
        query.field("taskCompletedTime").equal(0);
        return super.query((QueryImpl) query);
    }

    /**
     * 處理完成總體件
     *
     * @param organId            公私URL
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> taskComplete(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        Query query = TaskQueryBuilder(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl);
        // Any completion time above 0 counts as done; the late flag plays no part.
        query.field("taskCompletedTime").greaterThan(0);
        return super.query((QueryImpl) query);
    }

    /**
     * 實際filter_query條件
     * @param organId            公私URL
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param query_type         search使用groupby的分類或顯示細項用(TASK，PROCEDURE，...)
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> taskReport(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        // Returns the shared filter and grouping with no extra criteria.
        return super.query((QueryImpl) TaskQueryBuilder(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl));
    }

    /**
     * 作業逾時數
     *
     * @param organId            公私URL
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> processLate(String organId, String procedureId, String industry, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        // Always uses type 1, which groups by procedure, whatever the caller's report type.
        Query query = TaskQueryBuilder(organId, procedureId, industry, 1, repeat, createdBeginIncl, createdFinishIncl);
        // Matches a record whose stored processLate flag is true, or one still open whose
        // appointment has passed at query time. The second branch catches records whose flag was
        // computed before the appointment passed.
        query.and(query.or(query.criteria("processLate").equal(true),
                query.and(query.criteria("processCompleted").equal(0),
                        query.criteria("appointment").greaterThan(0),
                        query.criteria("appointment").lessThan(System.currentTimeMillis()))
        ));
        return super.query((QueryImpl) query);
    }

    /**
     * 待辦任務量
     *
     * @param organId            公私URL
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> processWorking(String organId, String procedureId, String industry, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        // Uses the same pending-task criteria as taskWorking, grouped by procedure.
        return taskWorking(organId, procedureId, industry, 1, repeat, createdBeginIncl, createdFinishIncl);
    }

    /**
     * 處理完成總體件數
     *
     * @param organId            公私URL
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> processReport(String organId, String procedureId, String industry, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        Query query = TaskQueryBuilder(organId, procedureId, industry, 1, repeat, createdBeginIncl, createdFinishIncl);
        // Keeps requests whose status is COMPLETED or REJECTED; PUBLISHED records are not
        // included.
        query.field("status").in(CollectionUtils.asList(DataStatus.COMPLETED.name(), DataStatus.REJECTED.name()));
        return super.query((QueryImpl) query);
    }

    /**
     * 辦件逾時數
     *
     * @param organId            公私URL
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> citizenLate(String organId, String procedureId, String industry, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        Query query = TaskQueryBuilder(organId, procedureId, industry, 1, repeat, createdBeginIncl, createdFinishIncl);
        // Has the same shape as processLate but on the citizen side: either the stored citizenLate
        // flag is true, or there is no completed time and the appointment has already passed.
        query.and(query.or(query.criteria("citizenLate").equal(true),
                query.and(query.criteria("completed").equal(0),
                        query.criteria("appointment").greaterThan(0),
                        query.criteria("appointment").lessThan(System.currentTimeMillis()))
        ));
        return super.query((QueryImpl) query);
    }

    /**
     * 辦件完成總體件數
     *
     * @param organId            公私URL
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> citizenReport(String organId, String procedureId, String industry, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        // Adds no criteria beyond the shared filter and the type 1 grouping.
        return super.query((QueryImpl) TaskQueryBuilder(organId, procedureId, industry, 1, repeat, createdBeginIncl, createdFinishIncl));
    }

    /**
     * 辦件待辦數
     *
     * @param organId            公私URL
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> citizenWaiting(String organId, String procedureId, String industry, boolean repeat, long createdBeginIncl, long createdFinishIncl) throws WebOSBOException {
        // Adds no status or time criteria, so the result is the shared filter with the type 1
        // grouping.
        return super.query((QueryImpl) TaskQueryBuilder(organId, procedureId, industry, 1, repeat, createdBeginIncl, createdFinishIncl));
    }

    /**
     * 庫存數
     *
     * @param organId      公私url
     * @param procedureId  事件ID
     * @param industry     產業別
     * @param repeat       groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return SearchDTO<ReportSummary>
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> summaryInventory(String organId, String procedureId, String industry, boolean repeat, long createdFinishIncl) throws WebOSBOException {
        // Begin 0 drops the lower bound. Subtracting 1 makes the upper bound exclusive, so
        // createdFinishIncl 2000 keeps created up to 1999. A value of 1 becomes 0 and a value of 0
        // becomes -1, and both drop the upper bound entirely.
        return super.query((QueryImpl) TaskQueryBuilder(organId, procedureId, industry, 3, repeat, 0, createdFinishIncl - 1));
    }

    /**
     * 庫存數
     *
     * @param organId      公私url
     * @param procedureId  事件ID
     * @param industry     產業別
     * @param repeat       groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @return 不重複案件數
     * @throws WebOSBOException
     */
    public long totalBriefcaseInventory(String organId, String procedureId, String industry, boolean repeat, long createdFinishIncl) throws WebOSBOException {
        // Counts distinct request IDs among the grouped inventory items.
        SearchDTO<ReportSummary> items = summaryInventory(organId, procedureId, industry, repeat, createdFinishIncl);
        // Distinct values are kept in a plain list and checked with contains, so the cost grows
        // with the square of the item count. A null requestID is counted once, like any other
        // value.
        List requests = new ArrayList();
        // When the total is 0 the items are not read, and the count is 0.
        if (items.getTotal() > 0) {
            for (ReportSummary summary : items.getItems()) {
                if (!requests.contains(summary.getRequestID()))
                    requests.add(summary.getRequestID());
            }
        }
        return requests.size();
    }

    /**
     * 進件數
     *
     * @param organId            公私url
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param query_type         search使用groupby的分類或顯示細項用(TASK，PROCEDURE，...)
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @param manager_type       篩選條件（0:只取新建立的案件）
     * @return SearchDTO<ReportSummary>
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> summaryReceiver(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl, int manager_type) throws WebOSBOException {
        Query query = TaskQueryBuilder(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl);
        // Only manager_type 0 narrows the result to records with status CREATED; any other value
        // keeps all statuses.
        if (manager_type == 0) {
            query.field("status").equal(DataStatus.CREATED.name());
        }
        return super.query((QueryImpl) query);
    }

    /**
     * 進件數
     *
     * @param organId            公私url
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param query_type         search使用groupby的分類或顯示細項用(TASK，PROCEDURE，...)
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @param manager_type       篩選條件（0:只取新建立的案件）
     * @return 不重複案件數
     * @throws WebOSBOException
     */
    public long totalBriefcaseReceiver(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl, int manager_type) throws WebOSBOException {
        // Counts distinct request IDs over summaryReceiver, in the same way as
        // totalBriefcaseInventory.
        SearchDTO<ReportSummary> items = summaryReceiver(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl, manager_type);
        List requests = new ArrayList();
        if (items.getTotal() > 0) {
            for (ReportSummary summary : items.getItems()) {
                if (!requests.contains(summary.getRequestID()))
                    requests.add(summary.getRequestID());
            }
        }
        return requests.size();
    }

    /**
     * 出件數
     *
     * @param organId            公私url
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param query_type         search使用groupby的分類或顯示細項用(TASK，PROCEDURE，...)
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @param manager_type       篩選條件（-1:未出件, 0:早於預約, 1:等於預約, 2:晚於預約）
     * @return SearchDTO<ReportSummary>
     * @throws WebOSBOException
     */
    public SearchDTO<ReportSummary> summaryCompleted(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl, int manager_type) throws WebOSBOException {
        Query query = TaskQueryBuilder(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl);
        // manager_type -1 means finished but not handed out: status COMPLETED or REJECTED with
        // completed 0. Every other value starts from PUBLISHED records that have a completed time.
        if (manager_type == -1) {
            query.field("status").in(CollectionUtils.asList(DataStatus.COMPLETED.name(), DataStatus.REJECTED.name()));
            query.field("completed").equal(0);
        } else {
            query.field("status").equal(DataStatus.PUBLISHED.name());
            query.field("completed").greaterThan(0);
        }
        // Records without an appointment are excluded in all cases, so the comparisons below
        // always have one to compare against.
        query.field("appointment").greaterThan(0);
        SearchDTO<ReportSummary> item = super.query((QueryImpl) query);
        if (item.getTotal() > 0) {
            List<ReportSummary> list = item.getItems();
            // Walks backwards so that removing index i does not shift the elements still to be
            // visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                ReportSummary summary = list.get(i);
                // Type 0 keeps records completed before the appointment. With appointment 1000,
                // completed 900 stays, while completed 1000 or 1200 is dropped.
                if (manager_type == 0 && summary.getCompleted() >= summary.getAppointment()) {
                    list.remove(i);
                    continue;
                }
                // Type 1 keeps only records whose completed and appointment times are exactly
                // equal, to the millisecond.
                if (manager_type == 1 && summary.getCompleted() != summary.getAppointment()) {
                    list.remove(i);
                    continue;
                }
                // Type 2 keeps records completed after the appointment. For -1 and for values
                // outside -1 to 2, nothing is removed here.
                if (manager_type == 2 && summary.getCompleted() <= summary.getAppointment()) {
                    list.remove(i);
                    continue;
                }
            }
        }
        return item;
    }

    /**
     * 出件數
     *
     * @param organId            公私url
     * @param procedureId        事件ID
     * @param industry           產業別
     * @param query_type         search使用groupby的分類或顯示細項用(TASK，PROCEDURE，...)
     * @param repeat             groupBy重複類別的處理流程與事件主旨（Bool值）
     * @param createdBeginIncl   查詢開始區間，maxValue:0
     * @param createdFinishIncl  查詢結束區間，maxValue:最大值
     * @param manager_type       篩選條件（-1:未出件, 0:早於預約, 1:等於預約, 2:晚於預約）
     * @return 不重複案件數
     * @throws WebOSBOException
     */
    public long totalBriefcaseCompleted(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl, int manager_type) throws WebOSBOException {
        // Counts distinct request IDs over the list that summaryCompleted has already pruned, so
        // the in-memory filtering above is reflected in the count.
        SearchDTO<ReportSummary> items = summaryCompleted(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl, manager_type);
        List requests = new ArrayList();
        if (items.getTotal() > 0) {
            for (ReportSummary summary : items.getItems()) {
                if (!requests.contains(summary.getRequestID()))
                    requests.add(summary.getRequestID());
            }
        }
        return requests.size();
    }

    /**
     * Selects requests still in progress, meaning any status other than COMPLETED, PUBLISHED or
     * REJECTED. manager_type 0 keeps open records whose appointment is still ahead, 1 keeps those
     * whose appointment has passed, and any other value adds no time filter.
     */
    public SearchDTO<ReportSummary> summaryInProcess(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl, int manager_type) throws WebOSBOException {
        Query query = TaskQueryBuilder(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl);
        query.field("status").notIn(CollectionUtils.asList(DataStatus.COMPLETED.name(), DataStatus.PUBLISHED.name(), DataStatus.REJECTED.name()));
        if (manager_type == 0) {
            // Example with the clock at 1000: appointment 1500 with both completion times 0
            // matches here; appointment 800 matches type 1 instead; appointment 0 matches neither.
            query.and(query.criteria("completed").equal(0),
                    query.criteria("processCompleted").equal(0),
                    query.criteria("appointment").greaterThan(0),
                    query.criteria("appointment").greaterThan(System.currentTimeMillis())
            );
        } else if (manager_type == 1) {
            query.and(query.criteria("completed").equal(0),
                    query.criteria("processCompleted").equal(0),
                    query.criteria("appointment").greaterThan(0),
                    query.criteria("appointment").lessThan(System.currentTimeMillis())
            );
        }
        return super.query((QueryImpl) query);
    }

    /**
     * Counts distinct request IDs over summaryInProcess, in the same way as the other
     * totalBriefcase methods.
     */
    public long totalBriefcaseInProcess(String organId, String procedureId, String industry, int query_type, boolean repeat, long createdBeginIncl, long createdFinishIncl, int manager_type) throws WebOSBOException {
        SearchDTO<ReportSummary> items = summaryInProcess(organId, procedureId, industry, query_type, repeat, createdBeginIncl, createdFinishIncl, manager_type);
        List requests = new ArrayList();
        if (items.getTotal() > 0) {
            for (ReportSummary summary : items.getItems()) {
                if (!requests.contains(summary.getRequestID()))
                    requests.add(summary.getRequestID());
            }
        }
        return requests.size();
    }

    /**
     * 產生JRDataSoure
     *
     * @param query_type    search使用groupby的分類或顯示細項用(TASK，PROCEDURE，...)
     * @param ReportSummary 儲存本次查詢結果
     * @return JRDataSoure
     */
    public JRDataSource JRDataSource(int query_type, SearchDTO<ReportSummary> ReportSummary) {
        DRDataSource dataSource;
        // Column names must match the argument order of dataSource.add below for each query_type:
        // 1 gives four columns, 2 gives five, and anything else gives six. The "subject" column is
        // filled from getSubject.
        if (query_type == 1) {
            dataSource = new DRDataSource("procedureName", "industry", "subject", "count");
        } else if (query_type == 2) {
            dataSource = new DRDataSource("requestName", "requestSubject", "taskProcessor", "taskProcessorName", "count");
        } else {
            dataSource = new DRDataSource("procedureName", "industry", "subject", "taskProcessor", "taskProcessorName", "count");
        }

        // A null result or a total of 0 yields a source that has the header columns and no rows.
        if (ReportSummary != null && ReportSummary.getTotal() > 0) {
            for (ReportSummary summary : ReportSummary.getItems()) {
                // This branch must mirror the constructor branch above, so that each row carries
                // exactly as many values as there are columns.
                if (query_type == 1) {
                    dataSource.add(summary.getProcedureName(), summary.getIndustry(), summary.getSubject(), summary.getCount());
                } else if (query_type == 2) {
                    dataSource.add(summary.getRequestName(), summary.getRequestSubject(), summary.getTaskProcessor(), summary.getTaskProcessorName(), summary.getCount());
                } else {
                    dataSource.add(summary.getProcedureName(), summary.getIndustry(), summary.getSubject(), summary.getTaskProcessor(), summary.getTaskProcessorName(), summary.getCount());
                }
            }
        }
        return dataSource;
    }

    /**
     * Wraps a single procedure ID in a list and delegates to the list overload.
     */
    public SearchDTO<ReportSummary> taskReport(String organId, String taskProcessor, String procedureId, String industry, long createdBeginIncl, long createdFinishIncl, String keyword, String serialNo, String receiptNo, int skip, int limit) throws WebOSBOException {
        List procedureIds = new ArrayList();
        if (StringUtils.hasLength(procedureId))
            procedureIds.add(procedureId);
        else
            procedureIds = null;

        // As in the single-id TaskQueryBuilder, a blank procedureId becomes null, so no
        // procedureID in-filter is added.
        return taskReport(organId, taskProcessor, procedureIds, industry, createdBeginIncl, createdFinishIncl, keyword, serialNo, receiptNo, skip, limit);
    }

    public SearchDTO<ReportSummary> taskReport(String organId, String taskProcessor, List<String> procedureIds, String industry, long createdBeginIncl, long createdFinishIncl, String keyword, String serialNo, String receiptNo, int skip, int limit) throws WebOSBOException {
        // Type -1 applies no grouping and repeat plays no part, so this returns whole records for
        // a paged listing.
        Query query = TaskQueryBuilder(organId, procedureIds, industry, -1, false, createdBeginIncl, createdFinishIncl);

        // serialNo, receiptNo and taskProcessor are exact matches, each applied only when
        // non-empty.
        if (StringUtils.hasLength(serialNo))
            query.field("serialNo").equal(serialNo);

        if (StringUtils.hasLength(receiptNo))
            query.field("receiptNo").equal(receiptNo);

        if (StringUtils.hasLength(taskProcessor))
            query.field("taskProcessor").equal(taskProcessor);

        // The keyword matches when any one of the five fields is like it. It is added as a single
        // and-clause alongside the exact filters.
        if (StringUtils.hasLength(keyword)) {
            query.and(query.or(query.criteria("subject").like(keyword),
                    query.criteria("citizenName").like(keyword),
                    query.criteria("serialNo").like(keyword),
                    query.criteria("receiptNo").like(keyword),
                    query.criteria("taskProcessor").like(keyword)
            ));
        }

        // Paging is applied only for positive values; 0 or less means starting from the first row
        // with no row limit.
        if (skip > 0)
            query.offset(skip);

        if (limit > 0)
            query.limit(limit);

        return super.query((QueryImpl) query);
    }

    /**
     * Gives the parent the class it converts stored records into.
     */
    @Override
    protected Class<ReportSummary> getClassConvetor() {
        return ReportSummary.class;
    }

    /**
     * Late means the task finished after its expiry, or, while still open, the expiry is already
     * before the current clock. With no expiry (0 or less) the task is never late. A completed
     * task is judged by its completion time alone. Example: with expiry 1000, completed 1500 gives
     * true, and completed 800 gives false even once the clock is past 1000.
     */
    private void TaskLateUpdate(ReportSummary summary) {
        if (summary.getTaskExpiredTask() > 0) {
            summary.setTaskLate(summary.getTaskCompletedTime() > 0 ? summary.getTaskCompletedTime() > summary.getTaskExpiredTask() : summary.getTaskExpiredTask() < System.currentTimeMillis());
        } else {
            summary.setTaskLate(false);
        }
    }

    /**
     * A null or empty procedureId becomes a null list, which the builder below treats as no
     * procedure filter.
     */
    private Query<JSONDB> TaskQueryBuilder(String organId, String procedureId, String industry, int type, boolean repeat, long createdBeginIncl, long createdFinishIncl) {
        List procedureIds = new ArrayList();
        if (StringUtils.hasLength(procedureId))
            procedureIds.add(procedureId);
        else
            procedureIds = null;
        return TaskQueryBuilder(organId, procedureIds, industry, type, repeat, createdBeginIncl, createdFinishIncl);
    }

    // type: 1 procedure, 2 task, 3 request, 4 detail, 5 task timing; any other value applies no grouping
    private Query<JSONDB> TaskQueryBuilder(String organId, List<String> procedureIds, String industry, int type, boolean repeat, long createdBeginIncl, long createdFinishIncl) {
        // Every query is scoped to the organisation and ordered on created.
        Query query = new QueryImpl().field("organId").equal(organId).order("-created");
        // Only a null list skips the procedure filter; any non-null list, even an empty one,
        // becomes an in-filter.
        if (procedureIds != null)
            query.field("procedureID").in(procedureIds);
        if (StringUtils.hasLength(industry))
            query.field("industry").equal(industry);
        // Each bound is applied only when above 0, so 0 leaves that side open. Both bounds are
        // inclusive: begin 1000 and finish 2000 keep created from 1000 through 2000.
        if (createdBeginIncl > 0)
            query.field("created").greaterThanOrEq(createdBeginIncl);
        if (createdFinishIncl > 0)
            query.field("created").lessThanOrEq(createdFinishIncl);
        // With repeat true, the records are grouped on the listed fields, keeping the FIRST value
        // of each. With repeat false, a SUM over count is added as well.
        if (type == 1) {
            if (repeat)
                query.projection("procedureID", "procedureName", "industry", "subject")
                        .group(GroupOperator.FIRST, "procedureID", "procedureName", "industry", "subject");
            else
                query.projection("procedureID", "procedureName", "industry", "subject", "count")
                        .group(GroupOperator.FIRST, "procedureID", "procedureName", "industry", "subject")
                        .group(GroupOperator.SUM, false, "count");
        } else if (type == 2) {
            if (repeat)
                query.projection("requestID", "requestName", "requestSubject", "taskProcessor", "taskProcessorName")
                        .group(GroupOperator.FIRST, "requestID", "requestName", "requestSubject", "taskProcessor", "taskProcessorName");
            else
                query.projection("requestID", "requestName", "requestSubject", "taskProcessor", "taskProcessorName", "count")
                        .group(GroupOperator.FIRST, "requestID", "requestName", "requestSubject", "taskProcessor", "taskProcessorName")
                        .group(GroupOperator.SUM, false, "count");
        } else if (type == 3) {
            // Type 3 groups on industry and requestID. count appears in the FIRST group and, when
            // repeat is false, in the SUM too.
            if (repeat)
                query.projection("industry", "requestID", "count")
                        .group(GroupOperator.FIRST, "industry", "requestID", "count");
            else
                query.projection("industry", "requestID", "count")
                        .group(GroupOperator.FIRST, "industry", "requestID", "count")
                        .group(GroupOperator.SUM, false, "count");
        } else if (type == 4) {
            // Type 4 projects the per-request detail fields together with the created, appointment
            // and completed times.
            if (repeat) {
                query.projection("procedureID", "procedureName", "industry", "requestID", "subject", "citizenID", "citizenName", "created", "appointment", "completed")
                        .group(GroupOperator.FIRST, "procedureID", "procedureName", "industry", "requestID", "subject", "citizenID", "citizenName", "created", "appointment", "completed", "count");
            } else {
                query.projection("procedureID", "procedureName", "industry", "requestID", "subject", "citizenID", "citizenName", "created", "appointment", "completed")
                        .group(GroupOperator.FIRST, "procedureID", "procedureName", "industry", "requestID", "subject", "citizenID", "citizenName", "created", "appointment", "completed", "count")
                        .group(GroupOperator.SUM, false, "count");
            }
        } else if (type == 5) {
            // Type 5 projects the task timing fields: the created, expiry and completion times of
            // each task.
            if (repeat) {
                query.projection("subject", "citizenName", "taskName", "taskProcessorName", "taskCreated", "taskExpiredTask", "taskCompletedTime")
                        .group(GroupOperator.FIRST, "subject", "citizenName", "taskName", "taskProcessorName", "taskCreated", "taskExpiredTask", "taskCompletedTime", "count");
            } else {
                query.projection("subject", "citizenName", "taskName", "taskProcessorName", "taskCreated", "taskExpiredTask", "taskCompletedTime")
                        .group(GroupOperator.FIRST, "subject", "citizenName", "taskName", "taskProcessorName", "taskCreated", "taskExpiredTask", "taskCompletedTime", "count")
                        .group(GroupOperator.SUM, false, "count");
            }
        }
        // The returned query is still open, so callers can add criteria or paging before running
        // it.
        return query;
    }
}
