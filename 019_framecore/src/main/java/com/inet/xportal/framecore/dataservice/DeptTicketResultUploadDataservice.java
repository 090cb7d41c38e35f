/*
 * Stores the processing result of a citizen record for the caller's organisation and can forward
 * that result to another organisation. The service method checks the "record" parameter, loads the
 * record for that organisation and turns each upload into three forms: files keyed by a hash,
 * EDXML attachments and FileInfoDTO entries. citizenResultUpdate sends the files and notes to the
 * ticket service and, when the answer contains SUCCESS, marks the record, report and package as
 * published. If the "reply" parameter is true, it also sends the reply-for organisation an EDXML
 * message through expwayService with the package's request data and the attachments. The record
 * object is returned on every path that does not throw.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.base.util.FileUtils;
import com.inet.edxml.Content;
import com.inet.edxml.Ed;
import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.builder.EdXmlBuilder;
import com.inet.edxml.header.Header;
import com.inet.edxml.header.MessageHeader;
import com.inet.edxml.header.Organization;
import com.inet.edxml.header.PromulgationInfo;
import com.inet.edxml.header.SignerInfo;
import com.inet.xportal.camel.bo.CamelUtilBO;
import com.inet.xportal.camel.util.CamelUtil;
import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * DeptTicketResultUploadDataservice
 * </p>.
 */
@Named("onegateresultupload")
@XPortalDataService(roles = "$receiver", description = "Department service")
@XPortalPageRequest(uri = "onegate/resultupload", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class DeptTicketResultUploadDataservice extends DeptBaseAbstraction {
    /** Constant <code>logger</code> */
    protected static final Logger logger = LoggerFactory.getLogger(DeptTicketResultUploadDataservice.class);
    @Inject
    protected ExpwayUtilBO utilBO;
    @Inject
    private RecordProcessBO recordBO;
    @Inject
    private ReportSummaryBO reportBO;
    @Inject
    private AdditionalPackageBO additionalBO;
    @Inject
    private CamelUtilBO camelBO;

    /** {@inheritDoc} */
    @Override
    protected final WebDataService service(FirmRegisterDTO model, FirmProfileModel profile, SubFirmProfile subFirm, final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // "record" holds the record UUID; a missing value fails with RECORD_ID_MISSED before any
        // lookup.
        String record = XParamUtils.getString("record", params);
        if (!StringUtils.hasLength(record)) {
            logger.error("Record ID is required.");
            action.getViolation().add(new ViolationDTO("RECORD_ID", "RECORD_ID", 1, "RECORD_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The lookup is scoped to the caller's organisation, so another organisation's record is
        // reported as RECORD_NOT_FOUND.
        RecordProcess recordProcess = this.recordBO.loadByUUID(record, model.getOrganiId());
        if (recordProcess == null) {
            logger.error("Record {} is not found.", record);
            action.getViolation().add(new ViolationDTO("RECORD_ID", "RECORD_ID", 1, "RECORD_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // The three collections are filled together per upload: files goes to the ticket service,
        // attachments to the reply message, and uploadFiles to the record's stored result.
        Map<String, File> files = new HashMap<>();
        List<Attachment> attachments = new ArrayList<>();
        List<FileInfoDTO> uploadFiles = new ArrayList<>();
        FileUploadAction fileAction = (FileUploadAction) action;
        for (int i = 0; i < fileAction.getFileUpload().size(); i++) {
            File uploadfile = fileAction.getFileUpload().get(i);
            if (null != uploadfile) {
                String fileName = fileAction.getFileName(i);
                String hash = profile.getOrganiId() + "[" + fileName + "]";
                // The file enters files before its attachment is built, so an upload whose
                // attachment build fails is still sent to the ticket service but left out of
                // attachments and uploadFiles. Two uploads with the same name share one hash, e.g.
                // ORG1[a.pdf], and the later one replaces the earlier in files while both stay in
                // the lists.
                files.put(hash, uploadfile);
                try {
                    attachments.add(CamelUtil.attachmentBuilder(uploadfile, fileName, hash, fileAction.getFileType(i), FileUtils.getExtension(uploadfile)));
                    uploadFiles.add(new FileInfoDTO(uploadfile, hash, fileName, fileAction.getFileType(i)));
                } catch (Throwable e) {
                    logger.warn("File {} built fail. {}", fileName, e);
                }
            }
        }
        // The record is returned even when the package, the ticket ID or the reply organisation is
        // missing, because those cases end citizenResultUpdate without an error.
        this.citizenResultUpdate(model, profile, recordProcess, files, attachments, uploadFiles, action, params);
        return new ObjectWebDataservice(recordProcess);
    }

    /**
     * Does nothing when no package with the record's additional ID exists for this organisation.
     * The ticket service step runs only with a ticket ID, and the reply step runs only when
     * "reply" is true. The reply step is reached whatever the ticket step answered, unless that
     * step failed after the local writes had begun.
     */
    private void citizenResultUpdate(FirmRegisterDTO model, FirmProfileModel profile, RecordProcess recordProcess, final Map<String, File> files, List<Attachment> attachments,
            List<FileInfoDTO> uploadFiles, AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {

        AdditionalPackage addPackage = this.additionalBO.loadByOrganId(recordProcess.getAdditionalID(), model.getOrganiId());
        logger.debug("citizenResultUpdate: additional {} with data: {}", recordProcess.getAdditionalID(), addPackage);
        if (addPackage != null) {
            String ticketID = PackageUtil.getTicketID(addPackage.getRequestData());
            logger.debug("ticket code is : {}", ticketID);

            if (StringUtils.hasLength(ticketID)) {
                // Failures from the ticket service are only logged; the request still returns the
                // record. A failure of the local updates fails the request.
                boolean persisting = false;
                try {
                    // The same "notes" parameter goes to the ticket service here and into the
                    // stored result below.
                    String xmlResult = this.utilBO.citizenResult(profile, XParamUtils.getString("notes", params), files, ticketID);
                    logger.debug("Value :{}", new Object[] { xmlResult.trim() });
                    // Success means the text SUCCESS appears anywhere in the trimmed response; any
                    // other answer leaves the record, report and package untouched and still moves
                    // on to the reply step.
                    if (xmlResult.trim().contains("SUCCESS")) {
                        String reason = XParamUtils.getString("reason", params);
                        // An empty reason keeps any late reason the record already had.
                        if (StringUtils.hasLength(reason)) {
                            recordProcess.setLateReason(reason);
                        }
                        // A completion time already set above zero is kept, so repeated uploads do
                        // not move processCompleted, while completed is set to now on every
                        // successful upload.
                        if (recordProcess.getProcessCompleted() <= 0L) {
                            recordProcess.setProcessCompleted(System.currentTimeMillis());
                        }
                        recordProcess.setStatus(DataStatus.PUBLISHED.name());
                        recordProcess.setCompleted(System.currentTimeMillis());
                        logger.debug("Update record process with {} status", recordProcess.getStatus());
                        // Set just before the first local write, so from here on a failure is
                        // rethrown instead of only logged.
                        persisting = true;
                        this.recordBO.resultAttach(recordProcess, XParamUtils.getString("notes", params), uploadFiles);
                        // The report entry is found by organisation ID and the record's request
                        // ID, then set to PUBLISHED with the current time.
                        this.reportBO.updateStatus(model.getOrganiId(), recordProcess.getRequestID(), DataStatus.PUBLISHED.name(), System.currentTimeMillis());
                        // "remove" defaults to true, so the package is marked PUBLISHED unless the
                        // caller sends remove=false.
                        if (XParamUtils.getBoolean("remove", params, true)) {
                            addPackage.setStatus(DataStatus.PUBLISHED.name());
                            this.additionalBO.update(recordProcess.getAdditionalID(), addPackage);
                        }
                    }

                } catch (Throwable e) {
                    logger.warn("The expway service fail! {}", e);
                    if (persisting) {
                        throw new WebOSBOException("Result update fail!");
                    }
                }
            }
            // "reply" defaults to false, so nothing is forwarded unless the caller asks for it.
            if (XParamUtils.getBoolean("reply", params, false)) {
                String requestID = PackageUtil.getTaskRequestID(addPackage.getRequestData());
                final String replyOrgID = PackageUtil.getReplyForOrgID(addPackage.getRequestData());
                logger.debug("Reply for replyOrgID: {} requestID: {}", replyOrgID, requestID);
                logger.debug("attachments size: {}", attachments.size());
                // Forwarding needs a task request ID, a reply-for organisation and at least one
                // built attachment; if any is missing the method returns quietly.
                if (!StringUtils.hasLength(requestID) || !StringUtils.hasLength(replyOrgID) || CollectionUtils.isEmpty(attachments)) {
                    return;
                }
                FirmProfileModel replyFirm = this.profileBO.loadByOrganId(replyOrgID);
                if (replyFirm == null) {
                    logger.warn("Can't found organ {} in cloud management", replyOrgID);
                    return;
                }
                logger.debug("FirmProfileModel : {}", replyFirm.getUuid());

                // The forwarded request data drops replyForOrgID and carries taskRequestID, so the
                // recipient gets the task request reference without a reply target.
                JSONObject metaform = JSONObject.fromObject(addPackage.getRequestData());
                if (metaform.has("replyForOrgID")) {
                    metaform.remove("replyForOrgID");
                }
                metaform.put("taskRequestID", requestID);
                logger.debug("Start expway service");
                expwayService(model,
                        new Organization(replyOrgID, "", replyFirm.getName(), replyFirm.getAddress1(), replyFirm.getEmail(), replyFirm.getPhone(), replyFirm.getFax(), replyFirm.getWebsite()),
                        addPackage.getSubject(), metaform, attachments, action, params);

            }
        }
    }

    /**
     * Sends the metaform and attachments as an EDXML message from the caller's organisation to org
     * through the Camel gateway. Failures are logged and swallowed, so a failed reply never fails
     * the request, and the temporary metaform file and built EDXML file are deleted in the finally
     * block.
     */
    private void expwayService(FirmRegisterDTO model, Organization org, String subject, JSONObject metaform, List<Attachment> attachments, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        logger.debug("from organ: {} name {}", model.getOrganiId(), model.getProfileName());
        logger.debug("Reply for organ: {} name {}", org.getOrganId(), org.getOrganName());

        // edxml lives outside the try so the finally block can remove the built file even if the
        // submit throws; the metaform file takes a unique token name inside the upload save
        // directory.
        Content edxml = null;
        // Create metaform file
        File meta = new File(action.getUploadSaveDir(), StringUUID.uniqueToken());
        try {
            /* Edxml Header */
            Header header = new Header();
            MessageHeader messageHeader = new MessageHeader();

            Organization from = new Organization(model.getOrganiId(), model.getProfileName(), model.getProfileAddress());
            messageHeader.setFrom(from);
            List<Organization> toes = CollectionUtils.asList(new Organization[] { org });
            messageHeader.setToes(toes);

            SignerInfo signer = new SignerInfo();
            signer.setFullName(SecurityUtil.getAlias());
            signer.setPosition("reply-for");
            messageHeader.setSignerInfo(signer);

            messageHeader.setSubject(subject);
            PromulgationInfo promulgation = new PromulgationInfo(model.getProfileName(), new Date());
            messageHeader.setPromulgationInfo(promulgation);

            messageHeader.setApplicationType("EXPWAY-FRAME-FACTORY");
            header.setMessageHeader(messageHeader);
            logger.debug("metaform send is {}", metaform);
            // The metaform JSON is turned into UTF-8 bytes and then Base64 before writing, so the
            // file holds only Base64 text.
            FileUtils.write(meta, Base64.encode(metaform.toString().getBytes(Charset.forName("UTF-8"))));
            // This appends to the list built in service, so the metaform travels as one more
            // attachment named CITIZEN-DATA-SUBMIT beside the uploads.
            attachments.add(new Attachment("CITIZEN-DATA-SUBMIT", meta));

            edxml = EdXmlBuilder.build(new Ed(header, attachments), action.getUploadSaveDir());
            Map<String, File> expway = new HashMap<>();
            expway.put("ed.xml", edxml.getContent());
            // The gateway gets a one-entry map whose key "ed.xml" points at the built file.
            this.camelBO.getwaySubmit(expway, action, params);

        } catch (Throwable e) {
            logger.warn("EDXML build fail. {}", e);
        } finally {
            // Only the metaform and EDXML files are deleted; the uploaded files behind the
            // attachments are left in place.
            if (meta.exists()) {
                meta.delete();
            }
            if (edxml != null && edxml.getContent() != null) {
                edxml.getContent().delete();
            }
        }
    }
}
