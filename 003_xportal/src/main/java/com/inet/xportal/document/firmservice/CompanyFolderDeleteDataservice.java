/*
 * Deletes one company folder, named by the "folder" request parameter, and only when hasChildren
 * reports no children. The ID is required, the folder is loaded with COMPANY as owner, and the
 * children check runs before removal. Each failure records a ViolationDTO code (FOLDER_ID_MISSED,
 * FOLDER_NOT_FOUND or CHILDREN_FOUND) and throws WebOSBOException. The removed folder object is
 * returned as the JSON result.
 */
package com.inet.xportal.document.firmservice;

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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Company folder delete action
 */
@Named("docxfirmfolderdelete")
@XPortalPageRequest(uri = "docx/firmfolder/delete", result = "json-xstream", transaction = true)
@XPortalDataService(roles = "$firm_admin", description = "Document service")
public class CompanyFolderDeleteDataservice extends DataServiceMarker {

	@Inject
	private FolderDocumentBO folderBO;

	private static final Logger logger = LoggerFactory.getLogger(CompanyFolderDeleteDataservice.class);

	@Override
	protected WebDataService service(final AbstractBaseAction abstractBaseAction, final Map<String, Object> params)
			throws WebOSBOException {
		String folderId = XParamUtils.getString("folder", params);
		if (!StringUtils.hasLength(folderId)) {
			logger.error("The folder ID is required");
			abstractBaseAction.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		FolderDocument folder = folderBO.loadByID(FolderType.COMPANY.name(), folderId);
		if (folder == null) {
			logger.error("Folder ID {} is not found.", folderId);
			abstractBaseAction.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// Owner and uuid come from the loaded record rather than the request, so the children
		// check uses the stored identity.
		if (folderBO.hasChildren(folder.getOwner(), folder.getUuid())) {
			logger.error("The folder ID {} has children. Couldn't allowed this action", folder.getUuid());
			abstractBaseAction.getViolation().add(new ViolationDTO("FOLDER", "FOLDER", 1, "CHILDREN_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// The in-memory folder keeps its fields after removal, which lets the response echo what
		// was deleted.
		folderBO.remove(folder);
		return new ObjectWebDataservice(folder);
	}

}
