/*
 * Handles a receiver's upload of the files that a stored additional request asked for, and closes
 * the request once every field is delivered. service checks the request ID, the request and its
 * package. It turns each upload whose field is still pending into an attachment and removes that
 * field from the request's pending map. When the request is linked to a citizen task request, the
 * files are also attached there, and documentBuilder records hardcopy flags from params on the
 * record process, which can clear more pending fields. If no fields remain, additionCompleted
 * moves the citizen appointment and open task deadlines later by the time the addition took, then
 * deletes the request; otherwise the reduced request is saved.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.base.util.FileUtils;
import com.inet.edxml.attachment.Attachment;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.util.BusinessUtil;
import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.AdditionalForm;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.data.TicketDTO;
import com.inet.xportal.expressway.model.ProcedureMaterial;
import com.inet.xportal.framecore.bo.AdditionalRequestBO;
import com.inet.xportal.framecore.bo.DeptAdditionalBO;
import com.inet.xportal.framecore.bo.FrameCoreUtilBO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.data.RecordDocDTO;
import com.inet.xportal.framecore.message.TaskRequestMessage;
import com.inet.xportal.framecore.model.AdditionalRequest;
import com.inet.xportal.framecore.model.DeptAdditional;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskHistoryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegateexternaldatarequpload")
@XPortalDataService(roles = "$receiver", description = "External Data service")
@XPortalPageRequest(uri = "onegate/externaldata/requpload", inherit = true, transaction = true, xssLevel = -1, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class DeptExternalREQUploadDataservice extends DeptBaseAbstraction {
    protected static final Logger logger = LoggerFactory.getLogger(DeptExternalREQUploadDataservice.class);
    @Inject
    protected AdditionalPackageBO packageBO;
    @Inject
    protected RecordProcessBO recordBO;
    @Inject
    protected TaskUIFormBO uiformBO;
    @Inject
    private AdditionalRequestBO requestBO;
    @Inject
    private TaskRequestBO taskreqBO;
    @Inject
    private ExpwayUtilBO utilBO;
    @Inject
    private FrameCoreUtilBO coreUtilBO;

    @Override
    protected final WebDataService service(final FirmRegisterDTO dto, final FirmProfileModel fconf,
            final SubFirmProfile deptProfile, final AbstractBaseAction action, final Map<String, Object> params)
            throws WebOSBOException {
        // requestID is the additional request's own UUID, not the task request ID stored inside
        // it.
        String requestID = XParamUtils.getString("requestID", params);
        if (!StringUtils.hasLength(requestID)) {
            logger.error("Additional request ID is required.");
            action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        logger.error("Additional request: {}", requestID);
        // The lookup is scoped to the caller's organ, so a request ID from another organ is
        // reported as not found.
        AdditionalRequest vo = requestBO.loadByUUID(requestID, dto.getOrganiId());
        if (vo == null) {
            logger.error("Additional request {} is not found.", requestID);
            action.getViolation().add(new ViolationDTO("REQUEST_ID", "REQUEST_ID", 1, "REQUEST_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("Load additional package: {}", vo.getTargetID());
        // The package is the request's target; each failure above adds a violation to the action
        // before throwing.
        AdditionalPackage pack = packageBO.loadByOrganId(vo.getTargetID(), dto.getOrganiId());

        if (pack == null) {
            logger.error("Package ID {} is not found.", vo.getTargetID());
            action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // The cast matches the FileUploadAction declared in the page request, and the file, name
        // and type lists are all read by the same index i.
        FileUploadAction upaction = (FileUploadAction) action;
        List<Attachment> contents = new ArrayList<>();
        List<AdditionalForm> forms = new ArrayList<>();
        for (int i = 0; i < upaction.getFileUpload().size(); i++) {
            File newfile = upaction.getFileUpload().get(i);
            if (newfile == null)
                continue;
            String newfileName = upaction.getFileName(i);
            String fieldName = upaction.getFileUploadName().get(i);
            logger.debug("Upload file: {}", fieldName);
            // Uploads for fields that are not pending, or that were already delivered earlier in
            // this loop, are ignored, so of two files under one field name only the first is kept.
            if (vo.getFiles().containsKey(fieldName)) {
                try {
                    String format = FileUtils.getExtension(newfile);
                    Attachment content = new Attachment(newfileName, newfile);
                    content.setFieldName(fieldName);
                    content.setMimeType(upaction.getFileType(i));
                    content.setName(newfileName);
                    content.setFormat(format);
                    contents.add(content);
                    formBuilder(forms, vo.getTargetID(), fieldName, dto);
                    vo.getFiles().remove(fieldName);
                } catch (Throwable exp) {
                    logger.warn("File {} built fail. {}", newfileName, exp);
                }
            }
        }
        TaskRequestMessage message = new TaskRequestMessage();
        message.setAdditionalID(requestID);
        logger.debug("Upload external data...");
        // Attachments are added to the package only when at least one file was accepted.
        if (!CollectionUtils.isEmpty(contents)) {
            logger.debug("Update file content: {}", pack);
            packageBO.add(pack, contents);
        }
        logger.debug("Update file attachment to TaskRequest: {}", vo.getRequestID());
        // Setting the task request ID on the message is what enables the push event at the end.
        if (StringUtils.hasLength(vo.getRequestID())) {
            // Merge with citizen request task
            message.setTaskRequestID(vo.getRequestID());

            TaskRequest taskrequest = taskreqBO.load(vo.getRequestID());
            logger.debug("Found task request: {}", taskrequest);
            if (taskrequest != null) {
                if (!CollectionUtils.isEmpty(contents)) {
                    // The whole upload action is passed on; the filtered contents list only
                    // decides whether the call happens.
                    taskreqBO.update(taskrequest, null, (FileUploadAction) action, params);
                }
                // Loading the record process and UI form happens inside the try, so any failure
                // here, including one in documentBuilder, is only logged and the request is still
                // saved.
                try {
                    RecordProcess process = recordBO.loadByRequest(taskrequest.getUuid());
                    List<String> graphIDs = new ArrayList<>();
                    graphIDs.add(taskrequest.getGraphID());
                    TaskUIForm uiform = uiformBO.loadUIForm(graphIDs, taskrequest.getFormID());
                    documentBuilder(forms, vo, process, uiform, taskrequest, dto, action, params);
                } catch (Throwable exp) {
                    logger.warn("documentBuilder fail {}", exp);
                }
            }
        }
        logger.debug("remove/update requestBO: {}", CollectionUtils.isEmpty(vo.getFiles()));
        // This check comes after documentBuilder, so fields closed by a hardcopy flag count as
        // delivered. An empty map completes the request; otherwise the remaining fields are saved
        // under the same ID.
        if (CollectionUtils.isEmpty(vo.getFiles())) {
            additionCompleted(vo, pack, dto, fconf, deptProfile, action, params);
        } else {
            requestBO.update(requestID, vo);
        }
        // Listeners are notified only for requests merged with a citizen task request.
        if (StringUtils.hasLength(message.getTaskRequestID()))
            WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(message);
        if (!CollectionUtils.isEmpty(forms)) {
            logger.debug("expwayUpdate...");
            // forms holds one entry per delivered field, whether it came from an upload or from a
            // hardcopy flag.
            expwayUpdate(fconf, vo.getTicketID(), forms);
        }
        return new ObjectWebDataservice(vo);
    }

    /**
     * Adds a form for one delivered field, with the package UUID as request ID and the current
     * time as the submitted time.
     */
    private void formBuilder(List<AdditionalForm> forms, String targetID, String fieldName, FirmRegisterDTO dto) {
        AdditionalForm form = new AdditionalForm();
        form.setRequestID(targetID);
        form.setOrgAddress(dto.getProfileAddress());
        form.setOrgID(dto.getOrganiId());
        form.setOrgName(dto.getProfileName());
        form.setFieldName(fieldName);
        form.setSubmitted(System.currentTimeMillis());
        forms.add(form);
    }

    /**
     * Sends nothing when the request has no ticket or no field was delivered.
     */
    private void expwayUpdate(FirmProfileModel fconf, String ticketID, List<AdditionalForm> forms) {
        if (!StringUtils.hasLength(ticketID) || CollectionUtils.isEmpty(forms))
            return;
        utilBO.additionUpdate(fconf, ticketID, forms);
    }

    /**
     * Turns params such as license_hardcopy=true into record documents. The field name is license,
     * the note and title come from license_note, and the folder is the task request UUID. Fields
     * that are still pending are collected and, after the process is saved, removed from the
     * request with one form each.
     */
    private void documentBuilder(List<AdditionalForm> forms, AdditionalRequest vo, RecordProcess process, TaskUIForm uiform,
            TaskRequest request, FirmRegisterDTO dto, AbstractBaseAction action, Map<String, Object> params) {
        logger.debug("document builder");
        if (vo == null || request == null || process == null)
            return;
        boolean updated = false;
        List<String> closed = new ArrayList<>();
        for (String key : params.keySet()) {
            // Any key containing _hardcopy counts, and replace strips every occurrence of that
            // suffix; a key whose flag is false adds nothing.
            if (key.contains("_hardcopy") && XParamUtils.getBoolean(key, params, false)) {
                updated = true;
                String fieldName = key.replace("_hardcopy", "");
                RecordDocDTO segment = new RecordDocDTO();
                segment.setFieldname(fieldName);
                segment.setHardcopy(XParamUtils.getBoolean(key, params, false));
                segment.setFolder(request.getUuid());
                segment.setFile(fieldName);
                segment.setBrief(XParamUtils.getString(fieldName + "_note", params, ""));
                segment.setTitle(segment.getBrief());
                // closed holds each field once, even when two keys strip to the same name.
                if (vo.getFiles().containsKey(fieldName) && !closed.contains(fieldName)) {
                    closed.add(fieldName);
                }
                process.getDocuments().add(segment);
            }
        }
        // The process is saved only when at least one document was added.
        if (updated)
            recordBO.update(process.getUuid(), process);
        // These removals feed the emptiness check in service, so a hardcopy alone can complete the
        // request.
        for (String fieldName : closed) {
            vo.getFiles().remove(fieldName);
            formBuilder(forms, vo.getTargetID(), fieldName, dto);
        }
    }

    /**
     * Runs once the request has no pending fields. The request is deleted at the end even when
     * pack is null, and the date updates only ever move deadlines later.
     */
    private void additionCompleted(AdditionalRequest vo, AdditionalPackage pack, FirmRegisterDTO dto,
            FirmProfileModel fconf, SubFirmProfile deptProfile, AbstractBaseAction action, Map<String, Object> params) {
        logger.debug("additionCompleted package {}", pack);
        if (pack != null) {
            String procedureID = PackageUtil.getProcedureID(pack.getRequestData());
            ProcedureMaterial procedure = utilBO.procedureLoad(fconf, dto.getProfileID(), procedureID);
            logger.debug("Load expway procedure {}: {}", procedureID, procedure);
            DeptAdditional additional = WebContext.INSTANCE.cache().getBean(DeptAdditionalBO.class).loadAddOrganId(vo.getOrganId());
            logger.debug("additionCompleted package {}", pack);
            Calendar today = Calendar.getInstance();
            long creates = vo.getCreated();
            // Whole minutes between creation and now, with each time truncated to the minute
            // first. For example, created at 10:00:30 and now at 12:30:10 give 150, which becomes
            // 2 hours below.
            int addTimes = (int) ((today.getTimeInMillis() / 60000) - (creates / 60000));
            logger.debug("Additional time is {} minute(s)", addTimes);
            TaskRequest taskreq = taskreqBO.load(vo.getRequestID());
            logger.debug("Request task {} is loaded!", taskreq);
            if (procedure != null) {
                logger.debug("Procedure {} has process time is {} hours", procedure.getSubject(), procedure.getHours());
                // A procedure without a positive duration is treated as 360 hours.
                if (procedure.getHours() <= 0)
                    procedure.setHours(360);
                // For example, 360 procedure hours and 150 added minutes give 362 hours, counted
                // from the request's creation by findAvailableDate.
                int hours = procedure.getHours() + (addTimes / 60);
                Date[] dates = coreUtilBO.findAvailableDate(additional, new Date(vo.getCreated()), hours);
                logger.debug("find Available Date! {}", (Object[]) dates);
                // Only the second date of a two-element result is used as the new appointment.
                if (dates != null && dates.length == 2 && dates[1] != null) {
                    long appointment = dates[1].getTime();
                    // The appointment only moves forward, and the task request, its record process
                    // and the expressway ticket all receive the same value.
                    if (taskreq != null && appointment > taskreq.getAppointment()) { // update additional appointment
                        logger.debug("Change citizen appointment date [{}, {}]", taskreq.getAppointment(), appointment);
                        taskreq.setAppointment(appointment);
                        taskreqBO.update(taskreq.getUuid(), taskreq);

                        RecordProcess process = recordBO.loadByRequest(taskreq.getUuid());
                        if (process != null) {
                            process.setAppointment(appointment);
                            recordBO.update(process.getUuid(), process);
                        }

                        // There is no expressway call when no ticket can be built from the task
                        // request and package; the returned value is only logged.
                        TicketDTO ticketDTO = PackageUtil.ticketBuilder(taskreq, pack);
                        if (ticketDTO != null) {
                            logger.debug("Update expway citizen appointment date");
                            String value = utilBO.additionAppointment(fconf, ticketDTO);
                            logger.debug("Value: {}", value);
                        }
                    }
                }
            }
            if (taskreq != null) { // Update task expired time
                TaskHistoryBO historyBO = WebContext.INSTANCE.cache().getBean(TaskHistoryBO.class);
                TaskBO taskBO = WebContext.INSTANCE.cache().getBean(TaskBO.class);
                // Only open tasks of this task request that are held by the current user are
                // extended.
                SearchDTO<TaskHistory> searchTaskHis = historyBO.loadOpenTask(taskreq.getGraphID(), taskreq.getUuid(),
                        SecurityUtil.getPrincipal());
                logger.debug("Task histories {} is loaded!", searchTaskHis);
                if (searchTaskHis != null && searchTaskHis.getItems() != null) {
                    for (TaskHistory his : searchTaskHis.getItems()) {
                        logger.debug("Change expired task {}", his.getTaskName());
                        int minute = addTimes / 60; // convert time to hour
                        int processTimes = BusinessUtil.getProcessTimeInMinute(his.getTimeProcess(), his.getTimeUnit());
                        // time unit 2: process time counted in days
                        if (his.getTimeUnit() == 2)
                            minute += ((processTimes / 60) / 24) * 8; // convert to workinghour
                        else
                            minute += processTimes / 60;
                        // The shift is the added hours, plus 8 working hours per whole day for
                        // day-based tasks, or the process time in whole hours otherwise. For
                        // example, 4320 minutes give 3 days, which add 24.
                        Date[] processDate = coreUtilBO.findProcessDate(additional, new Date(his.getCreated()), minute);
                        logger.debug("find Process Date! {}", (Object[]) processDate);
                        if (processDate != null && processDate.length == 2 && processDate[1] != null) {
                            long expiredTask = processDate[1].getTime();
                            logger.debug("Expired task changed [{}, {}]", his.getExpiredTask(), expiredTask);
                            // Each history and its task get the new expiry only when it is later
                            // than the current one.
                            if (expiredTask > his.getExpiredTask()) {
                                his.setExpiredTask(expiredTask);
                                historyBO.update(his.getUuid(), his);
                                TaskModel task = taskBO.load(his.getTaskID());
                                if (task != null) {
                                    task.setExpiredTask(expiredTask);
                                    taskBO.update(task.getUuid(), task);
                                }
                            }
                        }
                    }
                }
            }
        }
        // remove vo
        requestBO.remove(vo.getUuid());
    }
}
