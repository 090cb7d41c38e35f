/*
 * Renames one of the caller's folders. It checks the new name and folder id, loads the folder for
 * the principal, and skips the update when the name is the same apart from case. Otherwise it
 * rejects a clash with a sibling name, then saves the new name and returns the updated folder.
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user service
 */
@Named("docxmyfolderrename")
@XPortalDataService(description = "Document service", roles = "$firm_user")
@XPortalPageRequest(uri = "docx/myfolder/rename", transaction = true, result = "json-xstream")
public class MyFolderRenameDataservice extends DataServiceMarker {
  private static final Logger logger = LoggerFactory.getLogger(MyFolderRenameDataservice.class);

  @Inject
  private FolderDocumentBO folderBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    // The name is validated before the folder id, so a request missing both reports only
    // NAME_MISSED.
    String folderName = XParamUtils.getString("name", parameters);
    if (!StringUtils.hasLength(folderName)) {
      logger.error("The folder name is required");
      action.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_MISSED"));
      throw new WebOSBOException("Bad request!");
    }
    String folderID = XParamUtils.getString("folder", parameters);
    if (!StringUtils.hasLength(folderID)) {
      logger.error("The folder ID is required");
      action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
      throw new WebOSBOException("Bad request!");
    }
    // The caller's principal is passed with the id; a null result is reported as FOLDER_NOT_FOUND.
    FolderDocument document = folderBO.loadByID(SecurityUtil.getPrincipal(), folderID);
    if (document == null) {
      logger.error("Folder ID {} is not found.", folderID);
      action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    // The comparison ignores case, so renaming "Docs" to "docs" returns the folder unchanged and
    // writes nothing.
    if (document.getName().equalsIgnoreCase(folderName)) {
      return new ObjectWebDataservice(document);
    }
    // The clash check uses the stored folder's owner and parent, so only siblings under the same
    // parent count.
    if (folderBO.loadByName(document.getOwner(), document.getParentID(), folderName) != null) {
      logger.error("The folder name {} is found.", folderName);
      action.getViolation().add(new ViolationDTO("FOLDER", "FOLDER", 1, "FOLDER_IS_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    document.setName(folderName);
    // The name is set on the loaded object and saved under its existing uuid, and that same object
    // is returned.
    folderBO.update(document.getUuid(), document);
    return new ObjectWebDataservice(document);
  }
}
