/*
 * Moves one of the caller's folders under another of the caller's folders. It checks both ids,
 * loads both folders for the principal, and walks up from the destination to reject moves into the
 * folder itself or its own subtree. Only the moved folder's parentID is then rewritten and saved.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user service
 */
@Named("docxmyfoldermove")
@XPortalDataService(description = "Document service", roles = "$firm_user")
@XPortalPageRequest(uri = "docx/myfolder/move", transaction = true, result = "json-xstream")
public class MyFolderMoveDataservice extends DataServiceMarker {
  private static final Logger logger = LoggerFactory.getLogger(MyFolderMoveDataservice.class);

  @Inject
  private FolderDocumentBO folderBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    String folderID = XParamUtils.getString("folder", parameters);
    FolderDocument document;
    FolderDocument destDocument;

    // The source and destination checks both report FOLDER_ID_MISSED, so the violation code alone
    // does not say which one was missing.
    if (!StringUtils.hasLength(folderID)) {
      logger.error("Source folder ID is required");
      action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
      throw new WebOSBOException("Bad request!");
    }
    String destFolderID = XParamUtils.getString("destfolder", parameters);
    if (!StringUtils.hasLength(destFolderID)) {
      logger.error("Destination folder ID is required");
      action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
      throw new WebOSBOException("Bad request!");
    }
    document = folderBO.loadByID(SecurityUtil.getPrincipal(), folderID);
    if (document == null) {
      logger.error("Folder ID {} is not found.", folderID);
      action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    // The destination has to load as a stored folder for the caller, with the same principal
    // passed as for the source.
    destDocument = folderBO.loadByID(SecurityUtil.getPrincipal(), destFolderID);
    if (destDocument == null) {
      logger.error("Folder ID {} is not found.", destFolderID);
      action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    // The destination must not be the folder itself or one of its subfolders.
    FolderDocument ancestor = destDocument;
    Set<String> visited = new HashSet<>();
    // Climbs from the destination through each parentID. The walk stops when the parentID is
    // blank, when the lookup returns null, or when visited sees a uuid again, which ends a parent
    // cycle. For example, moving A into C where C's parent is B and B's parent is A visits C, then
    // B, then A, and rejects the move.
    while (ancestor != null && visited.add(ancestor.getUuid())) {
      // Moving a folder into itself is caught on the first pass, because the destination's own
      // uuid is checked first.
      if (ancestor.getUuid().equals(document.getUuid())) {
        logger.error("Folder ID {} cannot be moved into {}.", folderID, destFolderID);
        action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_MOVE_INVALID"));
        throw new WebOSBOException("Bad request!");
      }
      ancestor = StringUtils.hasLength(ancestor.getParentID())
          ? folderBO.loadByID(SecurityUtil.getPrincipal(), ancestor.getParentID()) : null;
    }
    // Only the moved folder is updated; its children still point at its uuid, so they travel with
    // it.
    document.setParentID(destDocument.getUuid());
    folderBO.update(document.getUuid(), document);
    return new ObjectWebDataservice(document);
  }
}
