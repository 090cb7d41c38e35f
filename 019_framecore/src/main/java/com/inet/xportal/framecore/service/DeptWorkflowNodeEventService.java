/*
 * Reacts to workflow node messages by updating the report summary, the record process status and
 * the public service execution for the ticket tied to the message's data package. Delivery first
 * loads the additional package and reads a ticket ID from its request data, returning without
 * changes if the IDs, the package or the ticket are missing. It then builds a RecordNote from the
 * message note and task history and updates or creates the report summary from the history.
 * Finally it chooses an execution path by action: reject, complete, status with a computed
 * deadline, or updatenote.
 */
package com.inet.xportal.framecore.service;

import com.inet.workflow.web.util.BusinessUtil;
import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.RecordNote;
import com.inet.xportal.framecore.bo.DeptAdditionalBO;
import com.inet.xportal.framecore.bo.FrameCoreUtilBO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.framecore.model.DeptAdditional;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.framecore.model.ReportSummary;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.message.NodeMessage;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.util.JSONUtils;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workflow event callback service.
 *
 */
@Named("DeptWorkflowNodeEventService")
@XPortalEvent(clazz = NodeMessage.class)
public class DeptWorkflowNodeEventService implements EventProvider<NodeMessage> {

    private static final Logger logger = LoggerFactory.getLogger(DeptWorkflowNodeEventService.class);
    @Inject
    private AdditionalPackageBO packageBO;
    @Inject
    private ExpwayUtilBO utilBO;
    @Inject
    private RecordProcessBO recordBO;
    @Inject
    private ReportSummaryBO reportBO;
    @Inject
    private FrameCoreUtilBO coreUtilBO;

    @Override
    public void delivery(NodeMessage data) {
        logger.debug("DeptWorkflowNodeEventService receive message: {}", data);
        // Both the additional package ID and the request ID must be non-empty, otherwise the
        // message is dropped without logging.
        if (!StringUtils.hasLength(data.getAdditionalID()) || !StringUtils.hasLength(data.getRequestID())) {
            return;
        }
        logger.debug("Load data package {}", data.getAdditionalID());
        AdditionalPackage ap = this.packageBO.load(data.getAdditionalID());
        if (ap == null) {
            return;
        }
        // The ticket ID from the package request data is the suffix of every execution call below,
        // so a package without one is ignored.
        String ticketID = PackageUtil.getTicketID(ap.getRequestData());
        logger.debug("Ticket ID {} of data package: {}", ticketID, ap.getRequestData());
        if (!StringUtils.hasLength(ticketID)) {
            return;
        }
        RecordNote item = new RecordNote();
        item.setFirmUUID(ap.getOrganId());
        item.setDepartment(data.getDepartment());
        if (data.getNote() != null) {
            item.setSender(data.getNote().getSender());
            item.setBrief(data.getNote().getNote());
            item.setCreated(data.getNote().getCreated());
        }

        // With a history, the note takes the task's completion time, processor and creation time.
        // Without one, it takes the sender, the package request time and the appointment instead.
        TaskHistory history = data.getHistory();
        if (history != null) {
            
            item.setCompleted(history.getCompletedTime());
            item.setExecutor(history.getProcessorName());
            item.setCreated(history.getCreated());
            // The summary is looked up by organisation, request and task. If none exists, one is
            // built from the request's record process, given the history and, when the process
            // package names a user profile, that profile, then added with count 1. An existing
            // summary only gets count 1 and the history.
            ReportSummary summary = this.reportBO.loadByRequestID(ap.getOrganId(), data.getRequestID(),
                    history.getTaskID());
            logger.debug("load report summary with task {} and request {}", history.getTaskID(), data.getRequestID());
            if (summary == null) {
                RecordProcess record = this.recordBO.loadByRequest(data.getRequestID());
                if (record != null) {
                    ReportSummary report = JSONUtils.magicObject(record, ReportSummary.class);
                    logger.debug("magic object add history task {} and request {}", report.getTaskID(),
                            report.getRequestID());
                    this.reportBO.addHistory(report, history);
                    //compute profile
                    AdditionalPackage processPackage = this.packageBO.load(record.getAdditionalID());
                    if (processPackage != null) {
                        String userProfileID = PackageUtil.getUserProfileID(processPackage.getRequestData());
                        if (StringUtils.hasLength(userProfileID)) {
                            this.reportBO.updateProfile(report, utilBO.userProfile(userProfileID));
                        }
                    }
                    
                    report.setCount(1);
                    logger.debug("add history task {} and request {}", report.getTaskID(), report.getRequestID());
                    this.reportBO.add(report);
                }
            } else {
                summary.setCount(1);
                this.reportBO.addHistory(summary, history);
            }
        } else {
            if (data.getNote() != null) {
                item.setExecutor(data.getNote().getSender());
            }
            item.setCreated(ap.getRequestTime());
            item.setAppointmentTime(ap.getAppointment());
            //edit status
            if (FirmTaskStatus.SUBMITTED.name().equals(data.getAction())) {
                item.setCompleted(System.currentTimeMillis());
            }
        }

        logger.debug("message action {}", data.getAction());
        // REJECTED and COMPLETED both end the process. The note is completed now, the public
        // service gets a reject/ or complete/ call with the ticket ID, and the record process and
        // report summary status are set to the matching DataStatus with the current time.
        if (FirmTaskStatus.REJECTED.name().equals(data.getAction())) {
            item.setCompleted(System.currentTimeMillis());
            //request public services update excution
            this.utilBO.execution(item, "reject/" + ticketID);

            //update finished status
            this.recordBO.updateProcess(data.getRequestID(), DataStatus.REJECTED.name(), System.currentTimeMillis(), 0);
            this.reportBO.updateStatus(ap.getOrganId(), data.getRequestID(), DataStatus.REJECTED.name(), System.currentTimeMillis());
        } else if (FirmTaskStatus.COMPLETED.name().equals(data.getAction())) {
            logger.debug("This end of proces. It's completed!");
            item.setCompleted(System.currentTimeMillis());
            //request public services update excution
            this.utilBO.execution(item, "complete/" + ticketID);

            //update finished status
            this.recordBO.updateProcess(data.getRequestID(), DataStatus.COMPLETED.name(), System.currentTimeMillis(), 0);
            this.reportBO.updateStatus(ap.getOrganId(), data.getRequestID(), DataStatus.COMPLETED.name(), System.currentTimeMillis());
        } else {
            logger.debug("history {}", history);
            // Other actions with a history that has a UUID recompute the task deadline and send a
            // status/ call. Otherwise only the note is sent, through updatenote/.
            if (history != null && StringUtils.hasLength(history.getUuid())) {
                TaskHistoryBO bo = WebContext.INSTANCE.cache().getBean(TaskHistoryBO.class);
                TaskHistory exist = bo.load(history.getUuid());
                //compute appoinment time
                logger.debug("Time process {} and time unit {}", history.getTimeProcess(), history.getTimeUnit());
                // Converts the history's process time and unit into minutes. A result of 0 or less
                // skips the deadline update, but the status call still goes out.
                int minute = BusinessUtil.getProcessTimeInMinute(history.getTimeProcess(), history.getTimeUnit());
                logger.debug("Process time is {}", minute);
                if (minute > 0) {
                    DeptAdditional info = WebContext.INSTANCE.cache().getBean(DeptAdditionalBO.class).loadAddOrganId(ap.getOrganId());
                    if (info != null) {
                        // The deadline counts from now, moved forward by the organisation's edge
                        // accept time in minutes when that value is positive.
                        Calendar calendar = Calendar.getInstance();
                        if (info.getEdgeTimeAccept() > 0) {
                            calendar.add(Calendar.MINUTE, info.getEdgeTimeAccept());
                        }
                        //compute hour
                        int hour = minute / 60;
                        //week parse day
                        if (history.getTimeUnit() == 2) {
                            // For time unit 2, the minutes are counted as whole days of eight
                            // hours each. For example, 2880 minutes give 2 days, so 16 hours,
                            // where minute / 60 would give 48.
                            hour = (minute / (24 * 60)) * 8;
                        }
                        // Only a two-element result with a non-null end date leads to updating the
                        // history expiry, the note's appointment time and the total hours.
                        Date[] processTime = this.coreUtilBO.findProcessDate(info, calendar.getTime(), hour);
                        if (processTime != null && processTime.length == 2 && processTime[1] != null) {
                            // The expiry is set only on tasks not yet completed, which are those
                            // with a completion time of 0.
                            if (history.getCompletedTime() == 0L) {
                                history.setExpiredTask(processTime[1].getTime());
                            }
                            item.setAppointmentTime(processTime[1].getTime());
                            // Total time is whole hours taken straight from the minutes, so 90
                            // minutes give 1, and it ignores the day conversion above.
                            item.setTotalTime((minute / 60));

                            // Roles stored on the existing history are carried over when the
                            // incoming history has none, so the update keeps them.
                            if (!CollectionUtils.isEmpty(exist.getRoles()) && CollectionUtils.isEmpty(history.getRoles())) {
                                history.setRoles(exist.getRoles());
                            }

                            logger.debug("update history: {} with {} role(s)", history.getUuid(), history.getRoles().size());
                            logger.debug("history createdTime {} completedTime {}", history.getCreated(), history.getCompletedTime());
                            logger.debug("calc expiredTime is {}, history expiredTime is {}", processTime[1].getTime(), history.getExpiredTask());

                            // The incoming history, with its computed expiry and roles, is written
                            // back under its UUID.
                            bo.update(history.getUuid(), history);
                        }
                    }
                }
                this.utilBO.execution(item, "status/" + ticketID);
            } else {
                this.utilBO.execution(item, "updatenote/" + ticketID);
            }
        }
    }

}
