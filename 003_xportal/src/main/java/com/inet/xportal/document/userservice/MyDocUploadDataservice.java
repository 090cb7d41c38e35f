/*
 * Handles an upload into a folder and returns the new document records as a list. biz works out
 * the caller's right: the folder owner gets ALL, anyone else needs ALL or WRITE from the folder
 * permissions, and any other right adds a SECURITY violation and throws. doUpload then goes
 * through the uploaded files. For each non-empty one it builds an ObjectDocument, saves it with
 * saveDocument and sends a share notification. loadDocument only supplies a fresh empty
 * ObjectDocument, and biz never reads it.
 */
package com.inet.xportal.document.userservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.document.data.RightObject;
import com.inet.xportal.document.data.RightType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The user service
 */
@Named("docxmyfileupload")
@XPortalDataService(description = "Document service", roles = "$firm_user")
@XPortalPageRequest(uri = "docx/myfile/upload", action = "com.inet.xportal.web.action.FileUploadAction", transaction = true, result = "json-xstream")
public class MyDocUploadDataservice extends MyDocAbstraction { //NOSONAR
  @Override
  protected ObjectDocument loadDocument(FolderDocument folder, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    // No stored document is loaded here; the documents are built in doUpload.
    return new ObjectDocument();
  }

  @Override
  protected WebDataService biz(FolderDocument folder, ObjectDocument obj, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    // When ownObject accepts the folder owner and the current principal, the upload runs with ALL
    // and the folder's own permissions are not read; "inherit" defaults to false when absent.
    if (ownObject(folder.getOwner(), SecurityUtil.getPrincipal())) {
      return doUpload(folder, XParamUtils.getBoolean("inherit", parameters, false), RightType.ALL.name(), (FileUploadAction) action, parameters);
    }
    // Group names come from splitting the comma-separated group string, and getObjectRight turns
    // them plus the principal into a right name; for example READ or no right fails both tests
    // below and ends in the denial.
    String right = DocumentUtils.getObjectRight(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), folder.getPermissions());
    if (RightType.ALL.name().equals(right) || RightType.WRITE.name().equals(right)) {
      return doUpload(folder, XParamUtils.getBoolean("inherit", parameters, false), right, (FileUploadAction) action, parameters);
    }
    logger.error("The request is denied!");
    // The violation is recorded before throwing, so the response carries SECURITY_MISSED alongside
    // the exception.
    action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_MISSED"));
    throw new WebSecurityException("Denied Access!");
  }

  /**
   * The right passed in is written into a RightObject for the uploader only when inherit is false
   * and the uploader is not the folder owner.
   */
  private WebDataService doUpload(FolderDocument folder, boolean inherit, final String right, FileUploadAction action, Map<String, Object> parameters) throws WebOSBOException {
    ObjectDocument objectDocument;
    List<ObjectDocument> result;

    // A missing or empty upload list is rejected with FILE_ID_MISSED before any document is built.
    if (CollectionUtils.isEmpty(action.getFileUpload())) {
      action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_ID_MISSED"));
      logger.error("File is required.");
      throw new WebOSBOException("Bad request!");
    }
    result = new ArrayList<>();
    // Index i addresses the file list and the parallel getFileType(i) and getFileName(i) values,
    // so those must line up with getFileUpload().
    for (int i = 0; i < action.getFileUpload().size(); i++) {
      File fd = action.getFileUpload().get(i);
      // Null, missing or zero-length files are skipped silently, so the returned list can be
      // shorter than the upload list, or empty, with no error.
      if (fd != null && fd.exists() && fd.length() > 0) {
        String mimeType = action.getFileType(i);
        String fileName = action.getFileName(i);
        // Without a client-supplied name, the stored file's own name is used, and it also supplies
        // the extension below.
        if (!StringUtils.hasLength(fileName)) {
          fileName = fd.getName();
        }
        String extention = FileUtils.getExtension(fileName);
        // A name with an extension takes the MIME type from the extension lookup, and an empty
        // lookup falls back to the client's type; a name without an extension keeps the client's
        // type unchanged.
        if (StringUtils.hasLength(extention)) {
          mimeType = MimeTypeUtil.getMimeTypeByExtention(extention);
          if (!StringUtils.hasLength(mimeType)) {
            mimeType = action.getFileType(i);
          }
        }
        objectDocument = new ObjectDocument();
        objectDocument.setCreated(new Date().getTime());
        objectDocument.setFile(fileName);
        objectDocument.setMimetype(mimeType);
        objectDocument.setSize((int) fd.length());
        objectDocument.setViewType(0);
        objectDocument.setFolder(folder.getUuid());
        // Owner fields come from the folder, not the uploader, while creator fields record the
        // uploader.
        objectDocument.setOwner(folder.getOwner());
        objectDocument.setOwnerName(folder.getOwnerName());
        objectDocument.setCreator(SecurityUtil.getPrincipal());
        objectDocument.setCreatorName(SecurityUtil.getAlias());
        // With inherit, the folder's permission list is reused; otherwise a non-owner uploader
        // gets one entry with the right that admitted them, and an owner uploading adds nothing.
        if (inherit) {
          objectDocument.setPermissions(folder.getPermissions());
        } else if (!folder.getOwner().equalsIgnoreCase(SecurityUtil.getPrincipal())) {
          RightObject ro = new RightObject();
          ro.setCode(SecurityUtil.getPrincipal());
          ro.setRight(right);
          objectDocument.getPermissions().add(ro);
        }
        // Saving comes before the notification, which reads the document's uuid for docID.
        saveDocument(fd, objectDocument);
        result.add(objectDocument);
        Map<String, String> notifyData = new HashMap<>();
        notifyData.put("folder", folder.getUuid());
        notifyData.put("mimetype", objectDocument.getMimetype());
        notifyData.put("docID", objectDocument.getUuid());
        Map<String, String> notifyShortcut = new HashMap<>();
        notifyShortcut.put("shortcutURL", "DOCUMENT_DOWNLOAD");
        notifyShortcut.put("mshortcutURL", "MOBILE_DOCUMENT_DOWNLOAD");
        // The recipients are DocumentUtils.memberList of the new document; the title is "Document
        // share:" plus the file name, and the shortcut keys name the web and mobile download
        // targets.
        folderBO.notifyMessage(action.getSiteID(), objectDocument.getUuid(), "iDocx", objectDocument.getCreator(), objectDocument.getCreatorName(), "Document share:" + objectDocument.getFile(), DocumentUtils.memberList(objectDocument), notifyShortcut, notifyData);
      }
    }
    // The saved documents are returned in upload order.
    return new ListWebDataservice(result);
  }
}
