/*
 * Stores and queries task-request records through the MagicContentBO base class, and keeps their
 * file content in a separate binary store, binaryBO. The write paths gather files from three
 * sources: uploads, scanner PDFs named by _scanner parameters, and UI-form templates filled with
 * the request's data. Each file is stored under the request's uuid as folder, and a FileInfoModel
 * is recorded in the request's attachments or in an externalData entry before the record is saved.
 * Removal paths clear binary folders and history (historyBO) along with the record. The query
 * methods treat completedTime 0 as not yet completed and values above 0 as completed.
 */
package com.inet.xportal.itask.bo;

import com.inet.edxml.attachment.Attachment;
import com.inet.xportal.common.utils.DateUtil;
import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.itask.data.FirmTaskStatus;
import com.inet.xportal.itask.data.TaskNote;
import com.inet.xportal.itask.data.ViewData;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.report.utils.ReportBuilder;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebScopeData;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.CriteriaContainer;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean named FirmTaskRequestBO. Records go through the inherited add, load, query, update, remove,
 * count and distinct methods, while file bytes go through binaryBO.
 */
@Named("FirmTaskRequestBO")
public class TaskRequestBO extends MagicContentBO<TaskRequest> {

    private static final Logger logger = LoggerFactory.getLogger(TaskRequestBO.class);

    /**
     * Binary store for attachment content. Every attachment written in this class uses the owning
     * request's uuid as its folder, so removeByFolder(uuid) reaches all files of one request.
     */
    @Inject
    private TaskBinaryBO binaryBO;

    /**
     * History records of requests, cleared by request id in remove and by graph id in
     * removeByGraph.
     */
    @Inject
    private TaskHistoryBO historyBO;

    /**
     * Maps nested field names of a stored request to the types they become when loaded; the base
     * class gets it through childrenConvertMap.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<>();
    static {
        childrenConvert.put("attachments", FileInfoModel.class);
        childrenConvert.put("externalData", JSONObject.class);
        childrenConvert.put("requestData", JSONObject.class);
        childrenConvert.put("comments", TaskNote.class);
        childrenConvert.put("views", ViewData.class);
    }

    @Inject
    protected TaskRequestBO(MagicContentBF bf) {
        super(bf, "firmtask-request");
    }

    /**
     * Saves the request first so its generated id can serve as the folder for every attachment. It
     * then stores uploaded files, handles _scanner and _removed parameters in mode 0, and fills
     * UI-form templates when uiForm is given. The record is saved a second time only if at least
     * one attachment was collected; otherwise the stored copy stays the one from the first add.
     * Returns the generated id.
     */
    public String add(TaskRequest request, TaskUIForm uiForm, FileUploadAction uploadAction, Map<String, Object> params) throws WebOSBOException {
        String requestId = super.add(request);
        request.setUuid(requestId);
        logger.debug("Upload field {} file {} ", uploadAction.getFileUploadName(), uploadAction.getFileUpload());
        // getFileUpload and getFileUploadName are read as parallel lists by index i. A null file
        // at an index is skipped, and its field name is only logged.
        if (!CollectionUtils.isEmpty(uploadAction.getFileUpload())) {
            for (int i = 0; i < uploadAction.getFileUpload().size(); i++) {
                String fieldname = uploadAction.getFileUploadName().get(i);
                logger.debug("Field name: {}", fieldname);
                File file = uploadAction.getFileUpload().get(i);
                if (file != null) {
                    String filename = uploadAction.getFileName(i);
                    String mimetype = uploadAction.getFileType(i);
                    FileInfoModel fileModel = ((AbstractionConvertBO) binaryBO).getFileModel(file, mimetype, filename);
                    fileModel.setFolder(request.getUuid());
                    fileModel.setFieldname(fieldname);
                    // The brief comes from a parameter named after the field plus _note, e.g.
                    // field contract reads contract_note, and defaults to an empty string.
                    fileModel.setBrief(XParamUtils.getString(fileModel.getFieldname() + "_note", params, ""));
                    String gridfs = ((AbstractionConvertBO) binaryBO).add(file, fileModel);
                    fileModel.setGridfsUUID(gridfs);
                    request.getAttachments().add(fileModel);
                }
            }
        }
        // In mode 0 a _scanner key stores the scanned PDF without removing any earlier file, and a
        // _removed key has no effect, because scannerFileAttach removes only in modes 1 and 2.
        for (String key : params.keySet()) {
            if (key.endsWith("_scanner") || key.endsWith("_removed")) {
                logger.debug("scanner or remove field supported : {}", key);
                scannerFileAttach(request, key, 0, request.getAttachments(), uploadAction, params);
            }
        }
        if (uiForm != null) {
            // copeScope is handed to the template engine as its scope, and uploadSaveDir is used
            // as the folder for the temporary template and report files.
            autoFormBuilder(request, uploadAction.getWebScope().copeScope(), uploadAction.getUploadSaveDir(), uiForm.getForms());
        }
        if (request.getAttachments().size() > 0) {
            super.update(requestId, request);
        }
        return request.getUuid();
    }

    /**
     * Both conditions are ANDed, so a request whose organId differs is not returned even when the
     * id matches.
     */
    public TaskRequest loadByOrgan(String requestID, String organId) {
        Query<JSONDB> query = new QueryImpl<JSONDB>();
        query.field("_id").equal(BaseDBStore.getId(requestID));
        query.field("organId").equal(organId);
        return super.load((QueryImpl<JSONDB>)query);
    }

    /**
     * Marks every comment of the request as viewed by viewdata's user. If a comment already has a
     * view whose userCode contains the viewer's code, that view gets the new date. Otherwise the
     * same viewdata object is appended. The match is a substring test, e.g. viewer code u1 also
     * matches a stored u12. Any error, a failed save included, is logged and swallowed, and the
     * in-memory request is returned either way.
     */
    public TaskRequest read(final TaskRequest request, String feedback, ViewData viewdata, AbstractBaseAction actionContext, Map<String, Object> params)
        throws WebOSBOException {
        try {
            for (TaskNote comment : request.getComments()) {
                boolean exist = false;
                for (ViewData veiw : comment.getViews()) {
                    // All matching views in one comment are updated, not only the first.
                    if (veiw.getUserCode().contains(viewdata.getUserCode())) {
                        exist = true;
                        veiw.setViewDate(viewdata.getViewDate());
                    }
                }
                if (!exist) {
                    comment.getViews().add(viewdata);
                }
            }
            super.update(request.getUuid(), request);
        } catch (Throwable th) {
            logger.warn("can't mark read comment for request {}", request);
        }
        return request;
    }

    /**
     * For each form, the template content is copied from binaryBO into folder as
     * <contentID>-tmpl.docx and filled by ReportBuilder.velocityGeneration with reqdata, subject
     * and name from the request. The result, <contentID>-rpt.docx, is stored as a new attachment
     * with the form's file name, mimetype and field name. Nothing is saved here; callers persist
     * the request afterwards. A failure on one form is logged and the loop goes on with the next.
     */
    private void autoFormBuilder(TaskRequest obj, WebScopeData scope, String folder, List<FileAttachment> forms) throws WebOSBOException {
        if (CollectionUtils.isEmpty(forms))
            return;
        for (FileAttachment f : forms) {
            OutputStream outputStream = null;
            FileInputStream inputStream = null;
            OutputStream rptStream = null;
            File file = new File(folder, f.getContentID() + "-tmpl.docx");
            File rptFile = new File(folder, f.getContentID() + "-rpt.docx");
            try {
                outputStream = new FileOutputStream(file);
                binaryBO.getLast(f.getContentID(), outputStream);
                // Closed before the file is read back so the downloaded bytes are flushed. Setting
                // the variable to null keeps the finally block from closing it a second time.
                outputStream.close();
                outputStream = null;
                // A missing or empty template yields no attachment for that form.
                if (file.exists() && file.length() > 0) {
                    inputStream = new FileInputStream(file);
                    rptStream = new FileOutputStream(rptFile);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("reqdata", obj.getRequestData());
                    params.put("subject", obj.getSubject());
                    params.put("name", obj.getName());
                    ReportBuilder.velocityGeneration(inputStream, rptStream, scope, params, new String[] {});
                    rptStream.close();
                    rptStream = null;
                    if (rptFile.exists() && rptFile.length() > 0) {
                        FileInfoModel fileModel = binaryBO.getFileModel(rptFile, f.getMimetype(), f.getFilename());
                        fileModel.setFieldname(f.getFieldname());
                        fileModel.setFolder(obj.getUuid());
                        String fileID = binaryBO.add(rptFile, fileModel);
                        fileModel.setGridfsUUID(fileID);
                        obj.getAttachments().add(fileModel);
                    }
                }
            } catch (Throwable th) {
                logger.warn("Fill template error: {}", th);
            } finally {
                // Both temporary files are deleted whatever happened, then any stream an exception
                // left open is closed quietly.
                if (file.exists())
                    file.delete();
                if (rptFile.exists())
                    rptFile.delete();
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(rptStream);
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Appends one entry to externalData for this step. The entry holds the completed time in
     * milliseconds and the comment as description, plus creator and creatorCode (the current
     * principal) when username is non-empty. Uploaded and scanned files go into the entry's own
     * attachment list, not the request's attachments. The entry is added only when it holds at
     * least one file, but the request is saved in every case.
     */
    public void update(TaskRequest request, String username, String comment, FileUploadAction uploadAction, Map<String, Object> params)
        throws WebOSBOException {
        JSONObject data = new JSONObject();
        data.put("completed", System.currentTimeMillis());
        data.put("description", comment);
        if (StringUtils.hasLength(username)) {
            data.put("creator", username);
            data.put("creatorCode", SecurityUtil.getPrincipal());
        }

        List<FileInfoModel> attachments = new ArrayList<FileInfoModel>();
        if (!CollectionUtils.isEmpty(uploadAction.getFileUpload())) {
            for (int i = 0; i < uploadAction.getFileUpload().size(); i++) {
                File file = uploadAction.getFileUpload().get(i);
                String fieldname = uploadAction.getFileUploadName().get(i);
                if (file != null) {
                    String filename = uploadAction.getFileName(i);
                    String mimetype = uploadAction.getFileType(i);
                    FileInfoModel fileModel = ((AbstractionConvertBO) binaryBO).getFileModel(file, mimetype, filename);
                    fileModel.setFolder(request.getUuid());
                    fileModel.setFieldname(fieldname);
                    fileModel.setBrief(XParamUtils.getString(fileModel.getFieldname() + "_note", params, ""));
                    // A stored file in this request's folder that matches fileModel.getFile() is
                    // deleted before the add, so sending the same file name again replaces it
                    // rather than adding a second copy.
                    binaryBO.removeByFolder(fileModel.getFolder(), fileModel.getFile());
                    String gridfs = ((AbstractionConvertBO) binaryBO).add(file, fileModel);
                    fileModel.setGridfsUUID(gridfs);
                    attachments.add(fileModel);
                }
            }
        }

        for (String key : params.keySet()) {
            if (key.endsWith("_scanner") || key.endsWith("_removed")) {
                logger.debug("scanner or remove field supported : {}", key);
                // In mode 2 a _removed key calls removeByFolder with the request's uuid and the
                // field name. A _scanner key first removes a same-named file in the folder, and
                // the new scan lands in the local attachments list.
                scannerFileAttach(request, key, 2, attachments, uploadAction, params);
            }
        }

        if (!CollectionUtils.isEmpty(attachments)) {
            data.put("attachments", attachments);
            request.getExternalData().add(data);
        }
        super.update(request.getUuid(), request);
    }

    /**
     * Replaces attachments field by field. Before a new upload is added, the first earlier
     * attachment with the same field name is removed from the binary store and from the list.
     * _scanner and _removed keys run in mode 1, which removes by field name within the request's
     * attachments. Filled templates are then appended, and the request is always saved.
     */
    public void update(TaskRequest request, TaskUIForm uiForm, FileUploadAction uploadAction, Map<String, Object> params) throws WebOSBOException {
        if (!CollectionUtils.isEmpty(uploadAction.getFileUpload())) {
            for (int i = 0; i < uploadAction.getFileUpload().size(); i++) {
                String fieldname = uploadAction.getFileUploadName().get(i);
                File file = uploadAction.getFileUpload().get(i);
                if (file != null) {
                    String mimetype = uploadAction.getFileType(i);
                    String filename = uploadAction.getFileName(i);
                    FileInfoModel fileModel = ((AbstractionConvertBO) binaryBO).getFileModel(file, mimetype, filename);
                    fileModel.setFolder(request.getUuid());
                    fileModel.setFieldname(fieldname);
                    fileModel.setBrief(XParamUtils.getString(fileModel.getFieldname() + "_note", params, ""));
                    logger.debug("File {} is executing...", fileModel.getFieldname());
                    fileRemoveByFieldname(request, fileModel.getFieldname());
                    String fileID = ((AbstractionConvertBO) binaryBO).add(file, fileModel);
                    fileModel.setGridfsUUID(fileID);
                    logger.debug("Update attachments...");
                    request.getAttachments().add(fileModel);
                }
            }
        }
        for (String key : params.keySet()) {
            if (key.endsWith("_scanner") || key.endsWith("_removed")) {
                logger.debug("scanner or remove field supported : {}", key);
                // scannerFileAttach returns the stored scan's file name, or an empty string. A
                // non-empty value is then passed to fileRemoveByFieldname as the field name.
                String fieldname = scannerFileAttach(request, key, 1, request.getAttachments(), uploadAction, params);
                if (StringUtils.hasLength(fieldname))
                    fileRemoveByFieldname(request, fieldname);
            }
        }
        if (uiForm != null) {
            autoFormBuilder(request, uploadAction.getWebScope().copeScope(), uploadAction.getUploadSaveDir(), uiForm.getForms());
        }
        super.update(request.getUuid(), request);
    }

    /**
     * Adds files that arrive as Attachment objects, limited to fields named in fieldList. Each
     * processed field is removed from the caller's map, so a later attachment for the same field
     * is skipped, and afterwards the map lists only fields that got no file. The request is saved
     * when attachmentList is non-empty, even if no entry matched.
     */
    public void update(TaskRequest request, Map<String, String> fieldList, List<Attachment> attachmentList) throws WebOSBOException {
        if (!CollectionUtils.isEmpty(attachmentList)) {
            for (Attachment file : attachmentList) {
                // Entries without content are skipped before the field check.
                if (file.getContent() != null) {
                    if (fieldList.containsKey(file.getFieldName())) {
                        String mimetype = file.getContentType();
                        String filename = file.getName();
                        FileInfoModel fileModel = binaryBO.getFileModel(file.getContent(), mimetype, filename);
                        fileModel.setFolder(request.getUuid());
                        fileModel.setFieldname(file.getFieldName());
                        logger.debug("File {} is executing...", fileModel.getFieldname());
                        fileRemoveByFieldname(request, fileModel.getFieldname());
                        String fileID = binaryBO.add(file.getContent(), fileModel);
                        fileModel.setGridfsUUID(fileID);
                        logger.debug("Update attachments...");
                        request.getAttachments().add(fileModel);
                        fieldList.remove(fileModel.getFieldname());
                    }
                }
            }
            super.update(request.getUuid(), request);
        }
    }

    /**
     * Removes only the first attachment whose field name matches and that has a binary id;
     * matching entries without a binary id stay in place. If deleting the binary content fails,
     * the failure is logged and the entry is still dropped. The break also prevents index shifting
     * after the removal. Nothing is saved here; the caller's later update persists the shorter
     * list.
     */
    private void fileRemoveByFieldname(TaskRequest request, String fieldname) {
        if (!StringUtils.hasLength(fieldname) || CollectionUtils.isEmpty(request.getAttachments()))
            return;
        for (int i = 0; i < request.getAttachments().size(); i++) {
            FileInfoModel file = request.getAttachments().get(i);
            if (fieldname.equals(file.getFieldname()) && StringUtils.hasLength(file.getGridfsUUID())) {
                logger.debug("File ID of {} is removing...", file.getGridfsUUID(), fieldname);
                try {
                    binaryBO.remove(file.getGridfsUUID());
                } catch (Throwable th) {
                    logger.warn("File {} removed fail. {}", fieldname, th);
                }
                request.getAttachments().remove(i);
                break;
            }
        }
    }

    /**
     * Overwrites stored content in place for each attachment that carries a content id and skips
     * the others. The request record is neither changed nor saved here.
     */
    public void updateFile(TaskRequest request, List<Attachment> attachmentList) throws WebOSBOException {
        for (Attachment file : attachmentList) {
            if (StringUtils.hasLength(file.getContentId())) {
                binaryBO.update(file.getContentId(), file.getContent());
            }
        }
    }

    /**
     * Delegates with an empty workflow state, so the new file models get no brief.
     */
    public void update(TaskRequest request, int itemIndex, String username, List<Attachment> attachmentList) throws WebOSBOException {
        update(request, itemIndex, username, attachmentList, "");
    }

    /**
     * Works on the externalData entry at itemIndex; List.get throws for an index outside the list.
     * A null or empty attachmentList resets the entry's attachments to an empty list. Otherwise
     * each attachment replaces its counterpart in the entry's list and in the binary folder. Both
     * paths stamp completed and, when username is non-empty, creator, and then save the request.
     */
    public void update(TaskRequest request, int itemIndex, String username, List<Attachment> attachmentList, String workflowState)
        throws WebOSBOException {
        JSONObject data = request.getExternalData().get(itemIndex);
        if (CollectionUtils.isEmpty(attachmentList)) {
            data.put("attachments", new ArrayList<FileInfoModel>());
            data.put("completed", System.currentTimeMillis());
            if (StringUtils.hasLength(username)) {
                data.put("creator", username);
            }
        } else {
            if (!data.has("attachments")) {
                data.put("attachments", new ArrayList<FileInfoModel>());
            }
            data.put("completed", System.currentTimeMillis());
            if (StringUtils.hasLength(username)) {
                data.put("creator", username);
            }
            List<FileInfoModel> attachments = (List<FileInfoModel>)data.get("attachments");
            for (Attachment attach : attachmentList) {
                FileInfoModel fileModel = new FileInfoModel();
                if (StringUtils.hasLength(workflowState)) {
                    fileModel.setBrief(workflowState);
                }
                fileModel.setFieldname(attach.getFieldName());
                fileModel.setFile(attach.getName());
                fileModel.setMimetype(attach.getMimeType());
                fileModel.setFolder(request.getUuid());
                // The lookup depends on FileInfoModel.equals applied to a model holding only field
                // name, file name, mimetype, folder and any brief. An index of -1 means no earlier
                // entry, so nothing is removed from the list.
                int index = attachments.indexOf(fileModel);
                logger.debug("Found attachment {} index {} of externalData", attach.getName(), index);
                if (index >= 0) {
                    attachments.remove(index);
                }
                // The same-named file in the request's folder is deleted whether or not a list
                // entry was found, which leaves one stored copy per name.
                binaryBO.removeByFolder(fileModel.getFolder(), fileModel.getFile());
                // Size and created are set after indexOf, so they are still unset while the lookup
                // compares models.
                fileModel.setSize((int)attach.getContent().length());
                fileModel.setCreated(System.currentTimeMillis());
                String fileID = binaryBO.add(attach.getContent(), fileModel);
                fileModel.setGridfsUUID(fileID);
                attachments.add(fileModel);
            }
        }
        super.update(request.getUuid(), request);
    }

    /**
     * A partial update that sets only processUUID on the record with this id and leaves every
     * other field as stored.
     */
    public void updateProcessID(String requestID, String processID) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(requestID));
        UpdateImpl<JSONDB> update = (UpdateImpl<JSONDB>)(new UpdateImpl<JSONDB>().set("processUUID", processID));
        super.update(update, (QueryImpl<JSONDB>)query);
    }

    /**
     * An id that loads nothing leaves the store unchanged, because the protected overload returns
     * early on a null request.
     */
    public void update(String requestId, TaskNote note) throws WebOSBOException {
        update(super.load(requestId), note);
    }

    /**
     * fileName is used as the binaryBO key, and the latest content stored under it is written into
     * targetFile.
     */
    public FileDTO loadFile(File targetFile, String fileName) throws WebOSBOException {
        return binaryBO.getLast(fileName, targetFile);
    }

    /**
     * Same lookup as the File overload, but the latest content is streamed into out.
     */
    public FileDTO loadFile(OutputStream out, String fileName) throws WebOSBOException {
        return binaryBO.getLast(fileName, out);
    }

    /**
     * Returns without saving when the request is null or has no uuid, i.e. it was never stored.
     * Otherwise the note is appended to comments and the whole record is saved.
     */
    protected void update(TaskRequest request, TaskNote note) throws WebOSBOException {
        if (request == null || !StringUtils.hasLength(request.getUuid()))
            return;
        request.getComments().add(note);
        super.update(request.getUuid(), request);
    }

    /**
     * Deletes the graph's requests whose completedTime is 0. The order is: binary folders of those
     * that have attachments, then all history of the graph, then the records matching the same
     * query. When no such request matches, nothing is removed, history included.
     */
    public void removeByGraph(String graph) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("completedTime").equal(0);
        query.field("graphID").equal(graph);
        SearchDTO<TaskRequest> doc = super.query((QueryImpl<JSONDB>)query);
        if (doc != null && doc.getTotal() > 0) {
            for (TaskRequest obj : doc.getItems()) {
                if (!CollectionUtils.isEmpty(obj.getAttachments())) {
                    binaryBO.removeByFolder(obj.getUuid());
                }
            }
            historyBO.removeByGraphID(graph);
            super.remove((QueryImpl<JSONDB>)query);
        }
    }

    /**
     * Deletes a request only when its status is COMPLETED or REJECTED; a null task or any other
     * status is ignored without an error. Binary files go first, then history, then the record.
     */
    public void remove(TaskRequest task) throws WebOSBOException {
        if (task != null && (FirmTaskStatus.COMPLETED.name().equals(task.getStatus()) || FirmTaskStatus.REJECTED.name().equals(task.getStatus()))) {
            if (!CollectionUtils.isEmpty(task.getAttachments())) {
                binaryBO.removeByFolder(task.getUuid());
            }
            historyBO.removeByRequestID(task.getUuid());
            super.remove(task.getUuid());
        }
    }

    /**
     * Counts requests with completedTime 0 whose appointment lies between DateUtil.getBeginDate
     * and DateUtil.getEndDate of the given date, compared as epoch milliseconds with both bounds
     * inclusive.
     */
    public long countAppointmentOnDate(Date data) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("appointment").greaterThanOrEq(DateUtil.getBeginDate(data).getTime());
        query.field("appointment").lessThanOrEq(DateUtil.getEndDate(data).getTime());
        query.field("completedTime").equal(0l);
        return count((QueryImpl<JSONDB>)query);
    }

    /**
     * Counts requests with completedTime 0, the same open test used by the other counters.
     */
    public long countOnProcess() {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("completedTime").equal(0l);
        return count((QueryImpl<JSONDB>)query);
    }

    public long countProcessOverdue() {
        return countProcessOverdue(0);
    }

    /**
     * Counts requests with completedTime 0 whose appointment is before DateUtil.getBeginDate of a
     * reference time. The reference is now, shifted by awaithours when that is non-zero. For
     * example, 48 moves the reference two days ahead, so later appointments count too, and a
     * negative value moves it back.
     */
    public long countProcessOverdue(int awaithours) {
        Calendar c = Calendar.getInstance();
        if (awaithours != 0) c.add(Calendar.HOUR, awaithours);
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("appointment").lessThan(DateUtil.getBeginDate(c.getTime()).getTime());
        query.field("completedTime").equal(0l);
        return count((QueryImpl<JSONDB>)query);
    }

    /**
     * Returns the request only when id, requestor and QUEUE status all match, so another account's
     * request or one no longer in QUEUE gives no result.
     */
    public TaskRequest loadQueueRequest(String account, String requestId) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("requestor").equal(account);
        query.field("status").equal(FirmTaskStatus.QUEUE.name());
        query.field("_id").equal(BaseDBStore.getId(requestId));
        return super.load((QueryImpl)query);
    }

    /**
     * Builds the queue query with no search and no id, and passes skip and limit as -1, which
     * queryQueueBuilder ignores as non-positive. The count therefore covers every queued request
     * of the requestor.
     */
    public long countQueue(String requestor, boolean canCollect) throws WebOSBOException {
        Query<JSONDB> query = queryQueueBuilder("", "", requestor, -1, -1);
        return super.count((QueryImpl)query);
    }

    /**
     * Matches the id together with any externalData entry whose creatorCode equals uuid, the
     * principal that the comment-style update stores there.
     */
    public TaskRequest loadExternalData(String id, String uuid) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("externalData.creatorCode").equal(uuid);
        query.field("_id").equal(BaseDBStore.getId(id));
        return super.load((QueryImpl)query);
    }

    public SearchDTO<TaskRequest> queryQueueRequest(String requestor, int skip, int limit) throws WebOSBOException {
        return queryQueueRequest("", requestor, skip, limit);
    }

    /**
     * The arguments shift: requestID moves to the second position and the search text is empty.
     */
    public SearchDTO<TaskRequest> queryQueueRequest(String requestID, String requestor, int skip, int limit) throws WebOSBOException {
        return queryQueueRequest("", requestID, requestor, skip, limit);
    }

    public SearchDTO<TaskRequest> queryQueueRequest(String search, String requestID, String requestor, int skip, int limit) throws WebOSBOException {
        Query<JSONDB> query = queryQueueBuilder(search, requestID, requestor, skip, limit);
        return super.query((QueryImpl)query);
    }

    /**
     * Builds, without running it, the query for a requestor's QUEUE requests, newest requestTime
     * first and optionally pinned to one id. A non-empty search adds one OR group of LIKE matches
     * over receiptNo, subject, serialNo, procedureName, the profile's fullname, and each
     * requestData attribute typed STRING in any stored UI form. That group is ANDed with the base
     * filters.
     */
    public Query<JSONDB> queryQueueBuilder(String search, String requestID, String requestor, int skip, int limit) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("requestor").equal(requestor);
        query.field("status").equal(FirmTaskStatus.QUEUE.name());
        query.order("-requestTime");
        if (StringUtils.hasLength(requestID)) {
            query.field("_id").equal(BaseDBStore.getId(requestID));
        }
        if (StringUtils.hasLength(search)) {

            Query<JSONDB> sub = new QueryImpl<JSONDB>();
            CriteriaContainer searchQuery = sub.or();

            searchQuery.add(query.criteria("receiptNo").like(search));
            searchQuery.add(query.criteria("subject").like(search));
            searchQuery.add(query.criteria("requestData.serialNo").like(search));
            searchQuery.add(query.criteria("requestData.procedureName").like(search));
            searchQuery.add(query.criteria("requestData.userProfile.fullname").like(search));
            // string attributes of every UI form are searched as well
            TaskUIFormBO formBO = WebContext.INSTANCE.cache().getBean(TaskUIFormBO.class);
            // Every UI form is loaded, unfiltered, on each call that has a search text.
            SearchDTO<TaskUIForm> forms = formBO.query((QueryImpl)new QueryImpl<JSONDB>());
            logger.debug("TaskUIForms: {}", forms);
            if (forms != null && forms.getTotal() > 0) {
                List<String> search_terms = new ArrayList<String>();
                for (TaskUIForm uiform : forms.getItems()) {
                    Map<String, String> attributes = uiform.getAttributes();
                    if (!CollectionUtils.isEmpty(attributes)) {
                        for (String attrName : attributes.keySet()) {
                            // search_terms records attribute names already added, so an attribute
                            // declared in several forms gets only one criterion. These
                            // form-attribute criteria use the HTML-escaped term, while the fixed
                            // fields above use the raw one, e.g. a&b is matched here as a&amp;b.
                            if ("STRING".equals(attributes.get(attrName)) && search_terms.indexOf(attrName) < 0) {
                                search_terms.add(attrName);
                                String escaped = StringEscapeUtils.escapeHtml(search);
                                searchQuery.add(sub.criteria("requestData." + attrName).like(escaped));
                            }
                        }
                    }
                }
            }
            query.and(searchQuery);
        }
        // A skip or limit of 0 or below leaves the query unpaged.
        if (skip > 0) {
            query.offset(skip);
        }

        if (limit > 0) {
            query.limit(limit);
        }

        return query;
    }

    public SearchDTO<TaskRequest> queryRequestor(String requestor, int skip, int limit) throws WebOSBOException {
        return queryRequestor(requestor, "", "", skip, limit);
    }

    /**
     * Lists a requestor's requests newest first. The optional LIKE filters on name and subject
     * both apply when given, and paging follows the same positive-only rule as queryQueueBuilder.
     */
    public SearchDTO<TaskRequest> queryRequestor(String requestor, String name, String subject, int skip, int limit) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("requestor").equal(requestor);
        query.order("-requestTime");
        if (StringUtils.hasLength(name)) {
            query.field("name").like(name);
        }
        if (StringUtils.hasLength(subject)) {
            query.field("subject").like(subject);
        }
        if (skip > 0) {
            query.offset(skip);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query((QueryImpl<JSONDB>)query);
    }

    /**
     * Finds requests with completedTime above 0, sealed false and status COMPLETED, newest first
     * and without the comments field, optionally within one graph. referData matches either
     * requestor or requestorName by LIKE.
     */
    public SearchDTO<TaskRequest> queryByRequestor(String graphId, String referData) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("completedTime").greaterThan(0);
        query.field("sealed").equal(false);
        query.field("status").equal("COMPLETED");
        query.order("-requestTime");
        query.retrievedFields(false, "comments");
        if (StringUtils.hasLength(graphId)) {
            query.field("graphID").equal(graphId);
        }
        if (StringUtils.hasLength(referData)) {
            query.and(query.or(query.criteria("requestor").like(referData), query.criteria("requestorName").like(referData)));
        }
        return super.query((QueryImpl<JSONDB>)query);
    }

    /**
     * Same base filters as queryByRequestor; the text matches either name or subject by LIKE.
     */
    public SearchDTO<TaskRequest> queryBySubject(String graphId, String subject) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("completedTime").greaterThan(0);
        query.field("sealed").equal(false);
        query.field("status").equal("COMPLETED");
        query.order("-requestTime");
        query.retrievedFields(false, "comments");
        if (StringUtils.hasLength(graphId)) {
            query.field("graphID").equal(graphId);
        }
        if (StringUtils.hasLength(subject)) {
            query.and(query.or(query.criteria("name").like(subject), query.criteria("subject").like(subject)));
        }
        return super.query((QueryImpl<JSONDB>)query);
    }

    /**
     * Returns the request only when the requestor also matches the id's record.
     */
    public TaskRequest loadRequestor(String uuid, String requestor) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(uuid));
        query.field("requestor").equal(requestor);
        return super.load((QueryImpl)query);
    }

    /**
     * Returns the request only when its graphID equals the given one.
     */
    public TaskRequest loadGraph(String uuid, String graphID) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(uuid));
        query.field("graphID").equal(graphID);
        return super.load((QueryImpl)query);
    }

    /**
     * Returns the request only when its graphID is one of the listed ids.
     */
    public TaskRequest loadGraph(String uuid, List<String> graphID) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(uuid));
        query.field("graphID").in(graphID);
        return super.load((QueryImpl)query);
    }

    /**
     * Finds the request linked to a process through processUUID, the field written by
     * updateProcessID.
     */
    public TaskRequest loadByProcess(String uuid) throws WebOSBOException {
        return super.load((QueryImpl)new QueryImpl<JSONDB>().field("processUUID").equal(uuid));
    }

    /**
     * All requests of a graph with completedTime above 0, newest first. Unlike queryByRequestor,
     * status and sealed are not checked.
     */
    public SearchDTO<TaskRequest> queryCompleted(String graphId) throws WebOSBOException {
        return super.query((QueryImpl<JSONDB>)(new QueryImpl<JSONDB>().field("graphID").equal(graphId).field("completedTime")
            .greaterThan(0)).order("-requestTime"));
    }

    /**
     * Projects requestor and requestorName and groups on them with GroupOperator.FIRST, returning
     * the grouped pairs over all requests.
     */
    public SearchDTO<TaskRequest> queryRequester() throws WebOSBOException {
        return query((QueryImpl)new QueryImpl<JSONDB>().projection("requestor", "requestorName").group(GroupOperator.FIRST, "requestor",
            "requestorName"));
    }

    /**
     * Same grouping as queryRequester, applied to graphID and name.
     */
    public SearchDTO<TaskRequest> queryProcess() throws WebOSBOException {
        return query((QueryImpl<JSONDB>)new QueryImpl<JSONDB>().projection("graphID", "name").group(GroupOperator.FIRST, "graphID", "name"));
    }

    /**
     * Per-process totals for one account: requests are grouped by graphID and name and the count
     * field is summed. Optional filters are a requestTime range, inclusive with each bound skipped
     * when 0 or below, and a status.
     */
    public SearchDTO<TaskRequest> request(String account, String status, long frmDate, long toDate) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("requestor").equal(account);
        query.projection("graphID", "name", "count").group(GroupOperator.FIRST, "graphID", "name")
            .group(GroupOperator.SUM, false, "count");
        if (frmDate > 0) {
            query.field("requestTime").greaterThanOrEq(frmDate);
        }
        if (toDate > 0) {
            query.field("requestTime").lessThanOrEq(toDate);
        }
        if (StringUtils.hasLength(status)) {
            query.field("status").equal(status);
        }
        return query((QueryImpl<JSONDB>)query);
    }

    /**
     * Every filter is optional. The account argument is compared with graphID and the status
     * argument with requestor, followed by an inclusive requestTime range whose bounds are skipped
     * when not positive.
     */
    public SearchDTO<TaskRequest> report(String account, String status, long frmDate, long toDate) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>();
        if (StringUtils.hasLength(account)) {
            query.field("graphID").equal(account);
        }

        if (StringUtils.hasLength(status)) {
            query.field("requestor").equal(status);
        }

        if (frmDate > 0) {
            query.field("requestTime").greaterThanOrEq(frmDate);
        }
        if (toDate > 0) {
            query.field("requestTime").lessThanOrEq(toDate);
        }

        return query((QueryImpl<JSONDB>)query);
    }

    /**
     * A null or empty graph applies no filter and returns every request.
     */
    public SearchDTO<TaskRequest> queryGraph(String graph) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>();
        if (StringUtils.hasLength(graph)) {
            query.field("graphID").equal(graph);
        }
        return super.query((QueryImpl<JSONDB>)query);
    }

    /**
     * True when at least one request with completedTime 0 has this additionalID.
     */
    public boolean AdditionalInUsed(String additional) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("additionalID").equal(additional);
        query.field("completedTime").equal(0);
        return super.count((QueryImpl<JSONDB>)query) > 0;
    }

    /**
     * True when no request at all, open or completed, has this additionalID.
     */
    public boolean AdditionalNotFound(String additional) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("additionalID").equal(additional);
        return super.count((QueryImpl<JSONDB>)query) <= 0;
    }

    /**
     * Writes data as requestData.userProfile on the requests whose stored profile uuid equals
     * principal, replacing the whole profile object.
     */
    public void updateUserProfile(String principal, JSONObject data) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("requestData.userProfile.uuid").equal(principal);
        UpdateImpl<JSONDB> updater = (UpdateImpl<JSONDB>)(new UpdateImpl<JSONDB>().set("requestData.userProfile", data));
        super.update(updater, (QueryImpl<JSONDB>)query);
    }

    /**
     * Returns the distinct uuid values of requests whose stored profile uuid equals principal.
     */
    public List<String> loadByUserProfile(String principal) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("requestData.userProfile.uuid").equal(principal);
        return super.distinct("uuid", (QueryImpl<JSONDB>)query);
    }

    /**
     * Tells the base class that loaded records become TaskRequest objects.
     */
    @Override
    protected Class<TaskRequest> getClassConvetor() {
        return TaskRequest.class;
    }

    /**
     * Hands childrenConvert to the base class so nested fields load as their mapped types.
     */
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    /**
     * Handles one _removed or _scanner parameter, taking the field name as the key minus its
     * 8-character suffix, e.g. photo_scanner gives photo. updateFlag picks how an earlier file is
     * dropped: 1 through fileRemoveByFieldname, 2 through binaryBO.removeByFolder, and any other
     * value, such as 0 from add, removes nothing. Returns the stored scan's file name, or an empty
     * string when nothing was stored.
     */
    private String scannerFileAttach(TaskRequest request, String key, int updateFlag, List<FileInfoModel> attachments, FileUploadAction uploadAction,
        Map<String, Object> params) {
        if (key.endsWith("_removed")) {
            String fieldname = key.substring(0, key.length() - "_removed".length());
            if (updateFlag == 1) {
                fileRemoveByFieldname(request, fieldname);
            } else if (updateFlag == 2) {
                binaryBO.removeByFolder(request.getUuid(), fieldname);
            }
        } else if (key.endsWith("_scanner")) {
            // The parameter value is the binaryBO id of the scanned PDF. Its content is copied to
            // <uploadSaveDir>/<id>.pdf, the original entry is removed, and the content is added
            // again under the request's folder and field.
            String scanID = XParamUtils.getString(key, params);
            String fieldname = key.substring(0, key.length() - "_scanner".length());
            if (StringUtils.hasLength(scanID)) {
                File file = new File(uploadAction.getUploadSaveDir(), scanID + ".pdf");
                // A scan id that resolves to a file outside the upload folder itself, e.g. through
                // separators or .., is refused before anything is written.
                if (!isDirectChild(uploadAction.getUploadSaveDir(), file)) {
                    logger.warn("Scanner content {} is outside of upload folder.", scanID);
                    return "";
                }
                try {
                    FileDTO fDTO = binaryBO.getLast(scanID, file);
                    if (fDTO != null && file.exists() && file.length() > 0) {
                        // The scanner entry is removed only after the local copy is confirmed
                        // non-empty, so a failed download leaves it in binaryBO.
                        binaryBO.remove(scanID);
                        fDTO.setFolder(request.getUuid());
                        fDTO.setFieldname(fieldname);
                        fDTO.setBrief(XParamUtils.getString(fDTO.getFieldname() + "_note", params, ""));
                        if (updateFlag == 1) {
                            fileRemoveByFieldname(request, fieldname);
                        } else if (updateFlag == 2) {
                            binaryBO.removeByFolder(fDTO.getFolder(), fDTO.getFile());
                        }
                        String fileID = binaryBO.add(file, fDTO);
                        fDTO.setGridfsUUID(fileID);
                        // A fresh FileInfoModel is built from the DTO because the attachment lists
                        // hold FileInfoModel entries; the long size is narrowed to int.
                        FileInfoModel fileModel = binaryBO.getFileModel((int) fDTO.getSize(), fDTO.getMimetype(), fDTO.getFile());
                        fileModel.setBrief(fDTO.getBrief());
                        fileModel.setFieldname(fDTO.getFieldname());
                        fileModel.setGridfsUUID(fDTO.getGridfsUUID());
                        fileModel.setFolder(fDTO.getFolder());
                        attachments.add(fileModel);
                        logger.debug("Update scanner file complated. {} ", fileID);
                        return fDTO.getFile();
                    }
                } catch (Throwable th) {
                    logger.warn("Scanner content save fail.", th);
                } finally {
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Compares canonical paths. The folder is canonicalised through a dummy child x and that
     * child's parent is taken, so .. and links resolve the same way as for file. The result is
     * true only when file's canonical parent equals that folder: upload/abc.pdf passes, while
     * upload/sub/abc.pdf and upload/../abc.pdf do not. An IOException counts as not a child.
     */
    private static boolean isDirectChild(String folder, File file) {
        try {
            File base = new File(folder, "x").getCanonicalFile().getParentFile();
            File parent = file.getCanonicalFile().getParentFile();
            return base != null && base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }
}
