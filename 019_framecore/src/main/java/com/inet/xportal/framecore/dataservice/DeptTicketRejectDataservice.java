/*
 * Rejects an additional package that a receiving organisation was asked to supply, acting for the
 * organisation in the request's firm model. The service method checks the package ID and loads the
 * package for that organisation. It stops if a task request already uses the package, then builds
 * a note from the signed-in user's alias and the "note" parameter. It then reports the rejection
 * to the ticket service when the package carries a ticket ID, marks the package and its record as
 * refused, and stores the uploaded files on the package. If the package names an organisation to
 * reply to, expwayService sends that organisation an EDXML message with the request data flagged
 * as refused, plus the uploads.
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
import com.inet.xportal.expressway.data.RecordNote;
import com.inet.xportal.framecore.bo.FrameCoreUtilBO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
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
 * DeptTicketRejectDataservice class.
 * </p>
 */
@Named("onegateticketreject")
@XPortalDataService(roles = "$receiver", description = "Ticket service")
@XPortalPageRequest(uri = "onegate/ticketreject", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class DeptTicketRejectDataservice extends DeptBaseAbstraction {
    private static final Logger logger = LoggerFactory.getLogger(DeptTicketRejectDataservice.class);
    @Inject
    protected ExpwayUtilBO utilBO;
    @Inject
    private AdditionalPackageBO packageBO;
    @Inject
    private RecordProcessBO recordBO;
    @Inject
    private FrameCoreUtilBO coreUtilBO;
    @Inject
    private CamelUtilBO camelBO;

    /** {@inheritDoc} */
    @Override
    protected WebDataService service(FirmRegisterDTO model, FirmProfileModel profile, SubFirmProfile subFirm, final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // The "additionalID" parameter is the package key; an empty or missing value fails the
        // request with a TICKET_ID violation before anything is loaded.
        String ID = XParamUtils.getString("additionalID", params);
        if (!StringUtils.hasLength(ID)) {
            logger.error("Ticket ID is required.");
            action.getViolation().add(new ViolationDTO("TICKET_ID", "TICKET_ID", 1, "TICKET_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // The lookup takes both the package ID and the caller's organisation ID, so a package
        // belonging to another organisation comes back null and is reported as PACKAGE_NOT_FOUND.
        AdditionalPackage addPackage = this.packageBO.loadByOrganId(ID, model.getOrganiId());
        if (addPackage == null) {
            logger.error("Package ID {} is not found.", ID);
            action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // The ticket ID is read from the package's request data; a missing one only logs a
        // warning, and later the ticket service call is skipped while the local rejection still
        // goes ahead.
        String ticketID = PackageUtil.getTicketID(addPackage.getRequestData());
        if (!StringUtils.hasLength(ticketID)) {
            logger.warn("ticket {} is not found.", ticketID);
        }
        // The rejection continues only when AdditionalNotFound returns true for this ID; otherwise
        // the package is treated as in use and the request fails with PACKAGE_IN_USED.
        if (!this.coreUtilBO.getTaskRequestBO().AdditionalNotFound(ID)) {
            logger.error("Package ID {} is in used.", ID);
            action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_IN_USED"));
            throw new WebOSBOException("Bad request!");
        }
        // The note is the single source for the rejection text: its brief feeds the ticket
        // service, the package note, the record update and the refuseNote field of the reply.
        RecordNote note = new RecordNote();
        note.setFirmUUID(model.getOrganiId());
        note.setFirmName(model.getProfileName());
        note.setDepartment(model.getProfileName());
        note.setSender(SecurityUtil.getAlias());
        note.setBrief(XParamUtils.getString("note", params));
        note.setCreated(System.currentTimeMillis());
        // Any failure in this block, including the package and record updates, ends as an
        // EXPWAYSERVICE_FAIL violation and a WebOSBOException; failures of the reply step are
        // caught in their own block and never reach here.
        try {
            if (StringUtils.hasLength(ticketID)) {
                String xmlResult = this.utilBO.ticketReject(profile, note, ticketID);
                logger.debug("Value :{}", new Object[] { xmlResult.trim() });
            }
            // The package gets the REFUSE status while the matching record below gets REJECTED;
            // both names come from DataStatus.
            addPackage.setStatus(DataStatus.REFUSE.name());
            addPackage.setNote(note.getBrief());
            this.packageBO.update(ID, addPackage);
            // The cast relies on the action being the FileUploadAction named in the page request
            // annotation; the same uploads are read again below to build the reply attachments.
            this.packageBO.addRefuseFiles(addPackage, (FileUploadAction) action);

            // Records linked to this package ID get the REJECTED status, the note text and the
            // current time.
            this.recordBO.updateByAdditional(ID, DataStatus.REJECTED.name(), note.getBrief(), System.currentTimeMillis());

            final String requestID = PackageUtil.getTaskRequestID(addPackage.getRequestData());
            final String replyOrgID = PackageUtil.getReplyForOrgID(addPackage.getRequestData());
            // Without a reply-for organisation the reply step is skipped and the already updated
            // package is returned.
            if (StringUtils.hasLength(replyOrgID)) {
                // Errors while preparing the reply are only logged, so a rejection already stored
                // does not fail the request because of the reply.
                try {
                    logger.debug("Reply for replyOrgID: {} requestID: {}", replyOrgID, requestID);
                    FirmProfileModel replyFirm = this.profileBO.loadByOrganId(replyOrgID);
                    // An organisation ID with no stored profile silently skips the reply.
                    if (replyFirm != null) {
                        // The reply carries the package's original request data with three added
                        // fields: the refusing organisation, its note and an isRefuse flag set to
                        // true.
                        JSONObject metaform = JSONObject.fromObject(addPackage.getRequestData());
                        metaform.put("refuseOrgan", model.getOrganiId());
                        metaform.put("refuseNote", note.getBrief());
                        metaform.put("isRefuse", true);

                        List<Attachment> attachments = new ArrayList<>();
                        FileUploadAction fileAction = (FileUploadAction) action;
                        // Index i keeps each file, its name and its type aligned; null entries are
                        // skipped, and a file that fails to become an attachment is logged and
                        // left out while the rest are still sent.
                        for (int i = 0; i < fileAction.getFileUpload().size(); i++) {
                            File uploadfile = fileAction.getFileUpload().get(i);
                            if (null != uploadfile) {
                                String fileName = fileAction.getFileName(i);
                                // The attachment hash is the organisation ID followed by the file
                                // name in brackets, e.g. organisation ORG1 and file a.pdf give
                                // ORG1[a.pdf].
                                String hash = profile.getOrganiId() + "[" + fileName + "]";
                                try {
                                    attachments.add(CamelUtil.attachmentBuilder(uploadfile, fileName, hash, fileAction.getFileType(i), FileUtils.getExtension(uploadfile)));
                                } catch (Throwable e) {
                                    logger.warn("File {} built fail. {}", fileName, e);
                                }
                            }
                        }
                        logger.debug("Start expway service");
                        // The recipient is filled from the reply firm's stored profile: its name,
                        // first address, email, phone, fax and website.
                        expwayService(model,
                                new Organization(replyOrgID, "", replyFirm.getName(), replyFirm.getAddress1(), replyFirm.getEmail(), replyFirm.getPhone(), replyFirm.getFax(), replyFirm.getWebsite()),
                                addPackage.getSubject(), metaform, attachments, action, params);
                    }
                } catch (Throwable e) {
                    logger.warn("Reply for OrgID fail! {}", e);
                }
            }
        } catch (Throwable e) {
            logger.error("The expway service fail! {}", e);
            action.getViolation().add(new ViolationDTO("EXPWAYSERVICE", "EXPWAYSERVICE", 1, "EXPWAYSERVICE_FAIL"));
            throw new WebOSBOException("Bad request!");
        }
        return new ObjectWebDataservice(addPackage);
    }

    /**
     * Wraps the metaform and attachments into an EDXML message from the caller's organisation to
     * org and hands it to the Camel gateway. Every failure inside is logged and swallowed, so
     * callers never see an exception from it, and the temporary files it creates are deleted in
     * the finally block whether the send worked or not.
     */
    private void expwayService(FirmRegisterDTO model, Organization org, String subject, JSONObject metaform, List<Attachment> attachments, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        logger.debug("from organ: {} name {}", model.getOrganiId(), model.getProfileName());
        logger.debug("Reply for organ: {} name {}", org.getOrganId(), org.getOrganName());

        // edxml is declared outside the try so the finally block can delete the built file even
        // when the submit throws; the metaform file takes a unique token name inside the upload
        // save directory.
        Content edxml = null;
        // Create metaform file
        File meta = new File(action.getUploadSaveDir(), StringUUID.uniqueToken());
        try {
            /* Edxml Header */
            Header header = new Header();
            MessageHeader messageHeader = new MessageHeader();

            // The sender is the caller's organisation from the firm model, and org is the only
            // recipient.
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
            // The metaform is serialised to JSON text, encoded as UTF-8 bytes and then as Base64
            // before writing, so the file holds only Base64 characters.
            FileUtils.write(meta, Base64.encode(metaform.toString().getBytes(Charset.forName("UTF-8"))));
            // This appends to the caller's attachments list, so the metaform travels as one more
            // attachment named CITIZEN-DATA-SUBMIT beside the uploaded files.
            attachments.add(new Attachment("CITIZEN-DATA-SUBMIT", meta));

            // The built EDXML content is written into the upload save directory, and its file is
            // what the finally block removes.
            edxml = EdXmlBuilder.build(new Ed(header, attachments), action.getUploadSaveDir());
            Map<String, File> expway = new HashMap<>();
            expway.put("ed.xml", edxml.getContent());
            // The gateway receives a one-entry map whose key "ed.xml" points at the built file.
            this.camelBO.getwaySubmit(expway, action, params);

        } catch (Throwable e) {
            logger.warn("EDXML build fail. {}", e);
        } finally {
            // Cleanup runs after success or failure and removes only the metaform file and the
            // built EDXML file; the uploaded files behind the attachments are left in place.
            if (meta.exists()) {
                meta.delete();
            }
            if (edxml != null && edxml.getContent() != null) {
                edxml.getContent().delete();
            }
        }
    }
}
