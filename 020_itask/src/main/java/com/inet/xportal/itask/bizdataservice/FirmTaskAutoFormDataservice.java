/*
 * Stamps the signing user's stored signature image and full name into a DOCX attachment of a task
 * request, then saves the rendered file back under the same stored ID. The "task" and "content"
 * parameters are checked first. Next the caller's open tasks are searched for the matching task
 * ID, which collects the request UUID and the history actors. The request, the user profile and
 * the actors the user holds in this zone are loaded. The attachment whose stored UUID equals
 * "content" is copied to a temporary file and rendered through the report builder, with one image
 * and one name field per held actor. The temporary files are removed afterwards. Every path that
 * does not return the attachment ends in a violation and an exception.
 */
package com.inet.xportal.itask.bizdataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.report.utils.ReportBuilder;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * <p>
 * Signature service, It is used for workflow only. When a signature is requested, the signature was added to uploaded file.
 * </p>
 * <p>
 * Required parameters: TASK is ticket ID and CONTENT is internal code of uploaded file
 * </p>
 *
 *
 */
@Named("firmtaskprocesssignature")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow My service")
@XPortalPageRequest(uri = "firmtask/process/signature", inherit = true, transaction = true, result = "json-xstream")
public class FirmTaskAutoFormDataservice extends FirmTaskOpenAbstraction {

    // Supplies the signature image and the name parts of the signing user.
    @Inject
    private UserProfileBO     userProfileBO;

    // Reads the latest stored version of an attachment and writes back the signed result.
    @Inject
    private TaskBinaryBO      binaryBO;

    @Inject
    private ActorMapBO        actorMapBO;

    @Inject
    private SubFirmProfileBO  subFirmBO;

    @Override
    protected WebDataService biz(SiteDataModel site,
                                 List<TaskOpenDTO> taskOpenList,
                                 AbstractBaseAction baseAction,
                                 Map<String, Object> parameter) throws WebOSBOException {
        // Checked first: a missing task ID gives TASK_ID_MISSED even when "content" is also
        // absent.
        String taskID = XParamUtils.getString("task", parameter);
        if (!StringUtils.hasLength(taskID)) {
            logger.error("The task ID is required");
            baseAction.getViolation()
                      .add(new ViolationDTO("TASK_ID",
                                            "TASK_ID",
                                            1,
                                            "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // "content" must equal an attachment's stored (GridFS) UUID; it is matched exactly against
        // getGridfsUUID below.
        String contentID = XParamUtils.getString("content", parameter);
        if (!StringUtils.hasLength(contentID)) {
            logger.error("The Content ID is required");
            baseAction.getViolation()
                      .add(new ViolationDTO("CONTENT_ID",
                                            "CONTENT_ID",
                                            1,
                                            "CONTENT_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // An empty open-task list is rejected only after both parameters pass.
        if (CollectionUtils.isEmpty(taskOpenList)) {
            logger.error("There is no task for this user");
            baseAction.getViolation()
                      .add(new ViolationDTO("TASK_ID",
                                            "TASK_ID",
                                            1,
                                            "TASK_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }

        // Each entry matching the task ID adds its actors, and the request UUID of the last match
        // is kept. For example, two matches with actors [A, B] and [B] give the list [A, B, B].
        // The repeated B is harmless because the map keys below are overwritten.
        String taskRequestID = "";
        List<String> actorList = new ArrayList<>();
        for (TaskOpenDTO taskOpenDTO : taskOpenList) {
            if (!taskID.equals(taskOpenDTO.getHistory()
                                          .getTaskID())) {
                continue;
            }
            taskRequestID = taskOpenDTO.getRequest()
                                       .getUuid();
            actorList.addAll(taskOpenDTO.getHistory()
                                        .getActors());
        }

        // With no match, or a match whose history has no actors, the method skips all signing and
        // falls through to TASK_NOT_FOUND.
        if (StringUtils.hasLength(taskRequestID) && actorList.size() > 0) {

            TaskRequest taskRequest = requestBO.load(taskRequestID);

            // The profile is looked up by the principal. If it is null or has no signature bytes,
            // the request also ends in TASK_NOT_FOUND.
            UserProfileModel userProfileModel = userProfileBO.loadByUsercode(SecurityUtil.getPrincipal());

            // the actors the signing user holds in this zone: only their placeholders take the signature
            List<String> signerActors = actorMapBO.actorByUsername(
                            UIFormUtil.getZone(site, subFirmBO.loadByMember(baseAction.getFirmPrefix(), SecurityUtil.getPrincipal())),
                            site.getFirmContext(), SecurityUtil.getPrincipal());

            // The signature length is checked as well as null, so an empty byte array counts as no
            // signature.
            if (userProfileModel != null && userProfileModel.getSignature() != null
                && userProfileModel.getSignature().length > 0) {

                // Only the attachment whose stored UUID equals the content ID is processed. If
                // none matches, control falls through to TASK_NOT_FOUND.
                for (FileInfoModel fileInfo : taskRequest.getAttachments()) {
                    if (contentID.equals(fileInfo.getGridfsUUID())) {

                        OutputStream fileOutputStream = null;
                        InputStream docxInputStream = null;
                        OutputStream docxOutputStream = null;

                        // The random UUID suffix keeps temporary names unique, so two signings of
                        // the same attachment at once do not overwrite each other's files.
                        String tempName = fileInfo.getGridfsUUID() + "-" + UUID.randomUUID().toString();
                        // Both temporary files sit in the action's upload directory, and the
                        // ".docx" suffix is fixed whatever the attachment's type.
                        File inputFile = new File(baseAction.getUploadSaveDir(), tempName + ".docx");
                        File outputFile = new File(baseAction.getUploadSaveDir(),
                                        tempName + "-out.docx");

                        try {

                            // copy the stored file into a local file
                            fileOutputStream = new FileOutputStream(inputFile);
                            // Writes the latest stored version of the attachment into the local
                            // input file.
                            binaryBO.getLast(fileInfo.getGridfsUUID(), fileOutputStream);
                            // The stream is closed, which flushes the file, before its length is
                            // tested. It is set to null so the quiet close in finally is not
                            // repeated.
                            fileOutputStream.close();
                            fileOutputStream = null;

                            // If the download produced no bytes, rendering is skipped, yet the
                            // attachment is still returned as a success, unchanged.
                            if (inputFile.exists() && inputFile.length() > 0) {

                                docxInputStream = new FileInputStream(inputFile);

                                docxOutputStream = new FileOutputStream(outputFile);

                                Map<String, Object> fieldValue = new HashMap<>();

                                Map<String, byte[]> fileData = new HashMap<>();

                                // Only actors the signer holds get fields. For actor "manager" the
                                // template receives "manager_sign" mapped to the signature bytes
                                // and "manager_name" mapped to the full name.
                                for (String actor : actorList) {
                                    if (!signerActors.contains(actor)) {
                                        continue;
                                    }

                                    // Placeholders for actors the user does not hold receive no
                                    // values here.
                                    fileData.put(actor + "_sign", userProfileModel.getSignature());

                                    fieldValue.put(actor + "_name",
                                                   BaseUserModel.getFullname(userProfileModel.getFname(),
                                                                             userProfileModel.getMname(),
                                                                             userProfileModel.getLname()));
                                }

                                // Renders the template with a copy of the web scope plus the
                                // per-actor name fields and image data.
                                ReportBuilder.velocityGeneration(docxInputStream,
                                                                 docxOutputStream,
                                                                 baseAction.getWebScope()
                                                                           .copeScope(),
                                                                 fieldValue,
                                                                 fileData);

                                // Closed before the size check so the rendered bytes are on disk.
                                // Nulling the reference avoids a second close in finally.
                                docxOutputStream.close();
                                docxOutputStream = null;

                                // The stored binary is replaced only when rendering produced a
                                // non-empty file, so an empty result leaves the original in place.
                                if (outputFile.exists() && outputFile.length() > 0) {

                                    // storing docx
                                    binaryBO.update(fileInfo.getGridfsUUID(), outputFile);

                                }

                            }

                            // Returns the attachment's metadata record, not the file content.
                            return new ObjectWebDataservice(fileInfo);
                        } catch (Throwable e) {
                            logger.error("File sign fail: {}", e);
                            baseAction.getViolation()
                                      .add(new ViolationDTO("SIGN_FAIL",
                                                            "SIGN_FAIL",
                                                            1,
                                                            "SIGN_FAIL"));
                            throw new WebOSBOException("Bad request!");
                        } finally {
                            
                            // closeQuietly accepts null, so streams already closed and nulled
                            // above are skipped without error.
                            IOUtils.closeQuietly(fileOutputStream);

                            IOUtils.closeQuietly(docxOutputStream);

                            IOUtils.closeQuietly(docxInputStream);

                            // delete file
                            if (inputFile.exists()) {
                                // The temporary files are deleted on success and on failure alike,
                                // so nothing stays in the upload directory.
                                inputFile.delete();
                            }

                            // delete file
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                        }

                    }
                }

            }
        }

        // Shared end for every case that did not return: no matching task, no actors, no
        // signature, or no matching attachment.
        logger.error("Task ID {} is not found", taskID);
        baseAction.getViolation()
                  .add(new ViolationDTO("TASK_ID",
                                        "TASK_ID",
                                        1,
                                        "TASK_NOT_FOUND"));
        throw new WebOSBOException("Bad request!");
    }
}
