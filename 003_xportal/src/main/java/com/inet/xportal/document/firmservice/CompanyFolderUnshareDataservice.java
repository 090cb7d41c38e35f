/*
 * Removes members from a company folder's permissions, optionally down its subtree. The "folder"
 * parameter must be non-empty and a "members" key must exist. The folder is loaded with COMPANY as
 * owner, the members string is passed to DocumentUtils.PermissionRemove, and the folder is
 * updated. When "inherit" is true, the same removal is applied to each descendant, and the updated
 * folder is returned.
 */
package com.inet.xportal.document.firmservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remove sharing of a company folder.
 */
@Named("docxfirmfolderunshare")
@XPortalPageRequest(uri = "docx/firmfolder/unshare", result = "json-xstream", transaction = true)
@XPortalDataService(roles = "$firm_admin", description = "Document service")
public class CompanyFolderUnshareDataservice extends DataServiceMarker {

	@Inject
	private FolderDocumentBO folderBO;

	private static final Logger logger = LoggerFactory.getLogger(CompanyFolderUnshareDataservice.class);

	@Override
	protected WebDataService service(final AbstractBaseAction abstractBaseAction, final Map<String, Object> params)
			throws WebOSBOException {
		String folderId = XParamUtils.getString("folder", params);
		if (!StringUtils.hasLength(folderId)) {
			logger.error("The folder ID is required");
			abstractBaseAction.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// Only the key's presence is required, so an empty members value passes this check, unlike
		// the share service, which requires a non-empty value.
		if (!params.containsKey("members")) {
			logger.error("The member is required");
			abstractBaseAction.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		FolderDocument folder = folderBO.loadByID(FolderType.COMPANY.name(), folderId);
		if (folder == null) {
			logger.error("Folder ID {} is not found.", folderId);
			abstractBaseAction.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// The same unparsed members string is reused for every descendant when inherit is set.
		String users = XParamUtils.getString("members", params);
		DocumentUtils.PermissionRemove(folder, users);
		folderBO.update(folder.getUuid(), folder);

		if (XParamUtils.getBoolean("inherit", params, false)) {
			ChildrenFolderUnshare(folder, users);
		}

		return new ObjectWebDataservice(folder);
	}

	/**
	 * Depth-first recursion over children queried with COMPANY as owner and this folder's uuid as
	 * parent. Each child is updated and saved before its own children, and a null or zero-total
	 * result ends that branch.
	 */
	private void ChildrenFolderUnshare(final FolderDocument folder, final String users) {
		SearchDTO children = folderBO.queryMyFolder(FolderType.COMPANY.name(), folder.getUuid(), "");
		if (children != null && children.getTotal() > 0) {
			for (FolderDocument child : (List<FolderDocument>) children.getItems()) {
				DocumentUtils.PermissionRemove(child, users);
				folderBO.update(child.getUuid(), child);
				ChildrenFolderUnshare(child, users);
			}
		}
	}

}
