/*
 * Template for data services that send a source object to other organisations as an EDXML message
 * through the Camel gateway. The final service entry point gets the object from getObject, then
 * its attachments, then the receivers named by the receiver parameter, then a JSON metaform, and
 * passes them all to expwayService. expwayService builds the message header from the firm
 * registration, signer and subject. It writes the metaform as a Base64 attachment, builds the
 * EDXML file and submits it. Only when no delivery status is FAIL does it call the subclass's
 * result hook. Temporary files, including every attachment's content file, are deleted however the
 * call ends. notifyUpdate separately posts a note to a ticket's status channel.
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
import com.inet.xportal.camel.data.DeliveryStatus;
import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.data.RecordNote;
import com.inet.xportal.framecore.bo.ExpwayOrganizationBO;
import com.inet.xportal.framecore.model.ExpwayOrganization;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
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

import net.sf.json.JSONObject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * T is the subclass's source object type, passed unchanged through every hook.
 */
public abstract class ExpwayBridgeAbstraction<T> extends DeptBaseAbstraction {

    /**
     * Used by the download helper to fetch the latest stored content of each file attachment.
     */
    @Inject
    protected TaskBinaryBO binaryBO;

    /**
     * Does nothing when the package's request data yields no ticket ID. Otherwise it posts a
     * RecordNote naming the firm, the receivers, the current user alias, the note parameter and
     * the current time, to the path "status/" plus the ticket ID.
     */
    protected final void notifyUpdate(FirmRegisterDTO firmRegisterDTO,
                                      List<Organization> receivers,
                                      AdditionalPackage sourcePackage,
                                      AbstractBaseAction baseAction,
                                      Map<String,Object> parameters) throws WebOSBOException {
        String ticketRef = PackageUtil.getTicketID(sourcePackage.getRequestData());
        logger.debug("Ticket ID {} of data package: {}", ticketRef, sourcePackage.getRequestData());
        if (StringUtils.hasLength(ticketRef)) {
            RecordNote recordNote = new RecordNote();
            recordNote.setFirmUUID(firmRegisterDTO.getOrganiId());
            recordNote.setFirmName(firmRegisterDTO.getProfileName());
            recordNote.setDepartment("");
            // The separator starts empty and becomes ";" after the first receiver, so it appears
            // only between entries.
            String separate = "";
            for (Organization organization: receivers) {
                // Each receiver contributes its name, plus a space and its address when the
                // address is non-empty. For example, A with address X and B without an address
                // give "A X;B".
                recordNote.setDepartment(recordNote.getDepartment() + separate + organization.getOrganName() + (StringUtils.hasLength(organization.getOrganAdd())? " " + organization.getOrganAdd():""));
                separate = ";";
            }
            recordNote.setSender(SecurityUtil.getAlias());
            recordNote.setBrief(XParamUtils.getString("note", parameters));
            recordNote.setCreated(System.currentTimeMillis());
            //Send notification
            WebContext.INSTANCE.cache().getBean(ExpwayUtilBO.class).execution(recordNote, "status/" + ticketRef);
        }
    }

    /**
     * Sends the message and then delegates to the result hook. It mutates the caller's dataform
     * and attachments list, and it deletes every file in that list before returning.
     */
    protected final WebDataService expwayService(FirmRegisterDTO firmRegisterDTO,
                                           T object,
                                           List<Organization> receivers,
                                           JSONObject dataform,
                                           List<Attachment> attachements,
                                           AbstractBaseAction baseAction,
                                           Map<String, Object> parameters) throws WebOSBOException {
        // Each call writes the metaform to its own uniquely named file in the upload directory.
        File contentFile = new File(baseAction.getUploadSaveDir(),  StringUUID.uniqueToken());
        // Declared outside the try so the finally block can delete the built EDXML file.
        Content _edxml = null;
        try {
            Header header = new Header();
            MessageHeader messageHeader = new MessageHeader();
            messageHeader.setFrom(new Organization(firmRegisterDTO.getOrganiId(),
                    firmRegisterDTO.getProfileName(), firmRegisterDTO.getProfileAddress()));
            messageHeader.setToes(receivers);
            // getAuthor is overridable; the default uses the current user's alias.
            messageHeader.setSignerInfo(this.getAuthor(firmRegisterDTO, baseAction, parameters));
            messageHeader.setSubject(getSubject(object, baseAction, parameters));
            messageHeader.setPromulgationInfo(new PromulgationInfo(firmRegisterDTO.getProfileName(),
                    new Date()));

            messageHeader.setApplicationType("EXPWAY-FRAME-FACTORY");
            header.setMessageHeader(messageHeader);

            // placeSubmit is put into the caller's JSONObject before serialisation, so the caller
            // sees it afterwards.
            dataform.put("placeSubmit", "XGATE-PLACE-SUBMIT");
            // The JSON text is encoded as UTF-8 bytes, then Base64, and written as the content of
            // the CITIZEN-DATA-SUBMIT attachment.
            FileUtils.write(contentFile, Base64.encode(dataform.toString().getBytes(Charset.forName("UTF-8"))));
            Attachment contentAttachment = new Attachment("CITIZEN-DATA-SUBMIT", contentFile);
            // The metaform attachment is appended to the caller's list, so the list must accept
            // add, and its file is removed with the others in finally.
            attachements.add(contentAttachment);

            // Logs each attachment's name, path and whether its file exists; it has no other
            // effect.
            for(Attachment _attachment: attachements) {
                logger.debug("file: {} exists: {}",
                        String.format("%s [%s]", _attachment.getName(),_attachment.getContent().getPath()),
                        _attachment.getContent().exists());
            }

            Ed edxml = new Ed(header, attachements);
            // The builder writes into the upload directory; the returned content file is deleted
            // in finally.
            _edxml = EdXmlBuilder.build(edxml, baseAction.getUploadSaveDir());
            // The gateway receives a single part keyed "ed.xml".
            Map parts = new HashMap<>();
            parts.put("ed.xml", _edxml.getContent());
            logger.debug("build edxml success!");
            List<DeliveryStatus> deliveryStauses =
                    WebContext.INSTANCE.cache().getBean(CamelUtilBO.class).getwaySubmit(parts, baseAction, parameters);
            logger.debug("check deliver status");
            // A null or empty status list is treated as a failed submission.
            if (CollectionUtils.isEmpty(deliveryStauses)) {
                logger.error("The camel service fail!");
                baseAction.getViolation().add(new ViolationDTO("CAMELSERVICE", "CAMELSERVICE", 1, "CAMELSERVICE_FAIL"));
                throw new WebOSBOException("Bad request!");
            }

            else {
                // Any single FAIL status aborts the whole send; every other status value passes.
                for (DeliveryStatus deliveryStauses1 : deliveryStauses) {
                    if ("FAIL".equals(deliveryStauses1.getStatus())) {
                        logger.error("The camel service {} fail!", deliveryStauses1.getReason());
                        baseAction.getViolation().add(new ViolationDTO("CAMELSERVICE", "CAMELSERVICE", 1, "CAMELSERVICE_FAIL"));
                        throw new WebOSBOException("Bad request!");
                    }
                }
            }
            // The hook runs after successful delivery and before finally, so the temporary files
            // still exist while it executes.
            return this.service(firmRegisterDTO, receivers, object, baseAction, parameters);
        } catch (WebOSBOException ex) {
            throw ex;
        } catch (Throwable ex) {
            // Every other error becomes EDXML_FAIL, including one thrown by the result hook or the
            // gateway call.
            logger.error("EDXML build fail. {}", ex);
            baseAction.getViolation().add(new ViolationDTO("EDXML", "EDXML", 1, "EDXML_FAIL"));
            throw new WebOSBOException("Bad request!");
        } finally {
            logger.debug("remove file json and edxml");
            if (contentFile.exists()) {
                contentFile.delete();
            }
            // Every attachment file is deleted, including files downloaded by the helper; they are
            // treated as temporary copies owned by this call.
            for(Attachment _attachment: attachements) {
                _attachment.getContent().delete();
            }
            if (_edxml != null && _edxml.getContent() != null) {
                _edxml.getContent().delete();
            }
        }
    }

    /**
     * Returns the attachments for the object. expwayService appends to this list and deletes every
     * file in it.
     */
    protected abstract List<Attachment> attachmentBuilder(T object,
                                                          FirmRegisterDTO firmRegisterDTO,
                                                          AbstractBaseAction baseAction,
                                                          Map<String,Object> parameters) throws WebOSBOException;

    /**
     * Produces the response. It is called only after every delivery status passed, and it receives
     * the resolved receivers.
     */
    protected abstract WebDataService service(FirmRegisterDTO firmRegisterDTO,
                                              List<Organization> receivers,
                                              T object,
                                              AbstractBaseAction baseAction,
                                              Map<String,Object> parameters) throws WebOSBOException;

    /**
     * Returning null ends the request with DATA_NOT_FOUND before anything is built.
     */
    protected abstract T getObject(FirmRegisterDTO firmRegisterDTO,
                                   AbstractBaseAction baseAction,
                                   Map<String,Object> parameters) throws WebOSBOException;

    protected abstract String getSubject(T object,
                                         AbstractBaseAction baseAction,
                                         Map<String,Object> parameters) throws WebOSBOException;

    /**
     * The default signer is the current user's alias, with the fixed position CITIZEN-DATA-SUBMIT.
     */
    protected SignerInfo getAuthor(FirmRegisterDTO firmRegisterDTO,
                                AbstractBaseAction baseAction,
                                Map<String,Object> parameters) throws WebOSBOException {
        SignerInfo signerInfo = new SignerInfo();
        signerInfo.setFullName(SecurityUtil.getAlias());
        signerInfo.setPosition("CITIZEN-DATA-SUBMIT");
        return signerInfo;

    }

    /**
     * The JSON returned here gains placeSubmit and is sent as the CITIZEN-DATA-SUBMIT attachment.
     */
    protected abstract JSONObject metaformBuilder(T object,
                                                  FirmRegisterDTO firmRegisterDTO,
                                                  AbstractBaseAction baseAction,
                                                  Map<String,Object> parameters) throws WebOSBOException;

    /**
     * Resolves the comma-separated receiver parameter into organisations. An empty parameter, or
     * IDs that all fail to load, throws RECEIVER_MISSED.
     */
    protected final List<Organization> receiverBuilder(T object,
                                         FirmRegisterDTO firmRegisterDTO,
                                         AbstractBaseAction baseAction,
                                         Map<String,Object> parameters) throws WebOSBOException {
        List<Organization> receivers = new ArrayList<>();
        String receiverIDs = XParamUtils.getString("receiver", parameters);

        if (!StringUtils.hasLength(receiverIDs)) {
            logger.error("Receiver ID is required.");
            baseAction.getViolation().add(new ViolationDTO("RECEIVER", "RECEIVER", 1, "RECEIVER_MISSED"));
            throw new WebOSBOException("Bad request!");
        } else {
            ExpwayOrganizationBO expwayOrganizationBO =
                    WebContext.INSTANCE.cache().getBean(ExpwayOrganizationBO.class);
            // IDs are split on commas without trimming: "a,b,c" with b unknown gives [a, c], and
            // "a, b" looks up " b" as written.
            String[] receiverIDSettings = receiverIDs.split(",");
            for (String _receiverID: receiverIDSettings) {
                ExpwayOrganization _receiver = expwayOrganizationBO.loadByID(_receiverID);
                if (_receiver != null) {
                    receivers.add(_receiver);
                }
            }
        }
        // The second check covers the case where every listed ID failed to load.
        if (CollectionUtils.isEmpty(receivers)) {
            logger.error("Receiver is  required.");
            baseAction.getViolation().add(new ViolationDTO("RECEIVER", "RECEIVER", 1, "RECEIVER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return receivers;
    }

    //Download attachments
    protected final void attachmentBuilder(List<Attachment> outAttachments,
                                     FirmRegisterDTO firmRegisterDTO,
                                     List<FileAttachment> inAttachments,
                                     AbstractBaseAction baseAction,
                                     Map<String,Object> parameters) throws WebOSBOException {
        //Create attachments
        for(FileAttachment _attachment: inAttachments) {
            // Each content ID is downloaded to "<contentID>.tmp" in the upload directory. A file
            // that is missing or has zero length afterwards is skipped without error, and any
            // exception aborts the whole build.
            File attachmentFile = new File(baseAction.getUploadSaveDir(), _attachment.getContentID() + ".tmp");
            try {
                binaryBO.getLast(_attachment.getContentID(), attachmentFile);
                if (attachmentFile.exists() && attachmentFile.length() > 0) {
                    // The format is the extension taken from the original file name, not from the
                    // temporary .tmp file.
                    String format = FileUtils.getExtension(_attachment.getFilename());
                    logger.debug("Build attachment {} with file extension {}", _attachment.getFilename(), format);
                    Attachment _temp = new Attachment(_attachment.getFilename(), attachmentFile);
                    _temp.setFieldName(_attachment.getFieldname());
                    _temp.setMimeType(_attachment.getMimetype());
                    _temp.setName(_attachment.getFilename());
                    _temp.setFormat(format);
                    outAttachments.add(_temp);
                }
            } catch (Throwable e) {
                logger.warn("File {} content load fail. {}", _attachment.getFilename(), e);
                throw new WebOSBOException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final WebDataService service (FirmRegisterDTO firmRegisterDTO,
                                      FirmProfileModel profileModel,
                                      SubFirmProfile _profile,
                                      AbstractBaseAction baseAction,
                                      Map<String,Object> parameters) throws WebOSBOException {
        T object = this.getObject(firmRegisterDTO, baseAction, parameters);
        // A null object stops the request here with DATA_NOT_FOUND, before any attachment,
        // receiver or metaform hook is called.
        if (object == null) {
            logger.error("Data is not found.");
            baseAction.getViolation().add(new ViolationDTO("DATA", "DATA", 1, "DATA_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        } else {
            List<Attachment> attachments = this.attachmentBuilder(object, firmRegisterDTO, baseAction, parameters);
            return this.expwayService(firmRegisterDTO,
                    object,
                    receiverBuilder(object, firmRegisterDTO, baseAction, parameters),
                    this.metaformBuilder(object, firmRegisterDTO, baseAction, parameters),
                    attachments,
                    baseAction,
                    parameters);
        }
    }
}
