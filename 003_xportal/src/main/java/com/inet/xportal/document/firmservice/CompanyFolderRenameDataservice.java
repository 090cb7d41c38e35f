/*
 * Renames a company folder given the "folder" ID and a new "name". The name is checked first, then
 * the ID, and then the folder is loaded with COMPANY as owner. Missing or unknown input adds a
 * ViolationDTO and throws WebOSBOException. A new name must not already be used by a sibling under
 * the same parent; only then is the name set and the record updated under its uuid.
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

@Named("docxfirmfolderrename")
@XPortalPageRequest(uri = "docx/firmfolder/rename", result = "json-xstream", transaction = true)
@XPortalDataService(roles = "$firm_admin", description = "Document service")
public class CompanyFolderRenameDataservice extends DataServiceMarker {

	@Inject
	private FolderDocumentBO folderBO;

	private static final Logger logger = LoggerFactory.getLogger(CompanyFolderRenameDataservice.class);

	@Override
	protected WebDataService service(final AbstractBaseAction abstractBaseAction, final Map<String, Object> params)
			throws WebOSBOException {
		String name = XParamUtils.getString("name", params);
		if (!StringUtils.hasLength(name)) {
			logger.error("The folder name is required");
			abstractBaseAction.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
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

		// A name equal to the current one, ignoring letter case, returns the folder without any
		// update. For example, renaming "Reports" to "reports" keeps "Reports".
		if (folder.getName().equalsIgnoreCase(name)) {
			return new ObjectWebDataservice(folder);
		}

		// The sibling check uses the folder's stored owner and parent, so folders under other
		// parents may share the new name.
		FolderDocument sameName = folderBO.loadByName(folder.getOwner(), folder.getParentID(), name);
		if (sameName != null) {
			logger.error("The folder name {} is found.", folder.getName());
			abstractBaseAction.getViolation().add(new ViolationDTO("FOLDER", "FOLDER", 1, "FOLDER_IS_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// The name is changed on the loaded object before update, and that same object is
		// returned, so the response shows the new name.
		folder.setName(name);
		folderBO.update(folder.getUuid(), folder);

		return new ObjectWebDataservice(folder);
	}

}
