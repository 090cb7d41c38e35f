/*
 * Deletes one of the caller's folders by id. It refuses when the id is missing, when the folder
 * cannot be loaded for the caller, or when hasChildren reports children. On success it returns the
 * removed folder.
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
@Named("docxmyfolderdelete")
@XPortalDataService(description = "Document service", roles = "$firm_user")
@XPortalPageRequest(uri = "docx/myfolder/delete", transaction = true, result = "json-xstream")
public class MyFolderDeleteDataservice extends DataServiceMarker {
  private static final Logger logger = LoggerFactory.getLogger(MyFolderDeleteDataservice.class);

  @Inject
  private FolderDocumentBO folderBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    String folderID = XParamUtils.getString("folder", parameters);
    FolderDocument document;

    // A missing folder parameter fails with FOLDER_ID_MISSED before any storage lookup.
    if (!StringUtils.hasLength(folderID)) {
      logger.error("The folder ID is required");
      action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
      throw new WebOSBOException("Bad request!");
    }
    // The caller's principal is passed with the id; a null result is reported as FOLDER_NOT_FOUND.
    document = folderBO.loadByID(SecurityUtil.getPrincipal(), folderID);
    if (document == null) {
      logger.error("Folder ID {} is not found.", folderID);
      action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    // hasChildren is checked with the loaded folder's owner and uuid, not the raw request id, and
    // any children block the delete with CHILDREN_FOUND.
    if (folderBO.hasChildren(document.getOwner(), document.getUuid())) {
      logger.error("The folder ID {} has children. Couldn't allowed this action", document.getUuid());
      action.getViolation().add(new ViolationDTO("FOLDER", "FOLDER", 1, "CHILDREN_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    folderBO.remove(document);
    // The response is the folder as it was loaded before removal.
    return new ObjectWebDataservice(document);
  }
}
