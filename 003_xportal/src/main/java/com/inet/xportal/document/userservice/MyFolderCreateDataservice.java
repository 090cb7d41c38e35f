/*
 * Creates a folder owned by the caller from the posted FolderDocument model. Creator and owner
 * fields are always overwritten from the session principal and alias. Checks run in order: name
 * present, parent normalised, parent exists, name unique under that parent. folderBO.add then
 * returns the new id, which is stored on the returned object.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.data.FolderType;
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user service
 */
@Named("docxmyfoldercreate")
@XPortalDataService(description = "Document service", roles = "$firm_user")
@XPortalPageRequest(uri = "docx/myfolder/create", transaction = true, result = "json-xstream")
public class MyFolderCreateDataservice extends DataServiceMarker {
  private static final Logger logger = LoggerFactory.getLogger(MyFolderCreateDataservice.class);

  @Inject
  private FolderDocumentBO folderBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
    FolderDocument document = action.getModel(FolderDocument.class);
    // Any owner or creator values sent by the client are replaced here, so a folder is always
    // created for the caller.
    document.setCreator(SecurityUtil.getPrincipal());
    document.setOwnerName(SecurityUtil.getAlias());
    document.setOwner(SecurityUtil.getPrincipal());
    document.setCreatorName(SecurityUtil.getAlias());
    // The name is checked after the ownership fields are set but before any lookup, so a nameless
    // request touches no storage.
    if (!StringUtils.hasLength(document.getName())) {
      logger.error("The folder name is required");
      action.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_MISSED"));
      throw new WebOSBOException("Bad request!");
    }
    // A blank or COMPANY parent (any case) is stored as ROOT; for example, parentID "company"
    // becomes "ROOT", so top-level folders share one parent value.
    if (!StringUtils.hasLength(document.getParentID()) || FolderType.COMPANY.name().equalsIgnoreCase(document.getParentID())) {
      document.setParentID(FolderType.ROOT.name());
    }
    // ROOT is not looked up as a folder; any other parent must load for the caller's owner id or
    // the request fails with PARENT_NOT_FOUND.
    if (!FolderType.ROOT.name().equalsIgnoreCase(document.getParentID()) && folderBO.loadByID(document.getOwner(), document.getParentID()) == null) {
      logger.error("The parentID {} is not found.", document.getParentID());
      action.getViolation().add(new ViolationDTO("PARENT", "PARENT", 1, "PARENT_NOT_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    // A folder with the same name already under this owner and parent makes the request fail with
    // FOLDER_IS_FOUND.
    if (folderBO.loadByName(document.getOwner(),document.getParentID(), document.getName()) != null) {
      logger.error("The folder name {} is found.", document.getName());
      action.getViolation().add(new ViolationDTO("FOLDER","FOLDER", 1, "FOLDER_IS_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    // The id from add is written back so the response includes it.
    document.setUuid(folderBO.add(document));
    return new ObjectWebDataservice(document);
  }
}
