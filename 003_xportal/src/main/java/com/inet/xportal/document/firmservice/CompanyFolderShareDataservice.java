/*
 * Grants members access to a company folder and notifies them. The "folder" and non-empty
 * "members" parameters are checked, and the folder is loaded with COMPANY as owner. A
 * username-to-full-name map of site accounts is then built and handed, with the request
 * parameters, to DocumentUtils.RightFolderUpdate, which edits the folder's rights before it is
 * updated. When "inherit" is true, the same update is applied to every descendant, depth first. A
 * share notification is then sent through folderBO and the folder is returned.
 */
package com.inet.xportal.document.firmservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Company folder sharing action
 */
@Named("docxfirmfoldershare")
@XPortalPageRequest(uri = "docx/firmfolder/share", result = "json-xstream", transaction = true)
@XPortalDataService(roles = "$firm_admin", description = "Document service")
public class CompanyFolderShareDataservice extends DataServiceMarker {

	@Inject
	private FolderDocumentBO folderBO;

	@Inject
	private AccountBO accountBO;

	private static final Logger logger = LoggerFactory.getLogger(CompanyFolderShareDataservice.class);

	/**
	 * Builds a map from username to full name for the site's accounts. The map is empty when the
	 * query returns null or a zero total, and a repeated username keeps the last full name seen.
	 */
	private Map<String, String> queryFirmMembers() {
		Map<String, String> users = new HashMap<>();
		SearchDTO firmMembers = accountBO.queryBySite();
		if (firmMembers != null && firmMembers.getTotal() > 0) {
			for (AccountDataModel account : (List<AccountDataModel>) firmMembers.getItems()) {
				users.put(account.getUsername(), account.getFullname());
			}
		}
		return users;
	}

	@Override
	protected WebDataService service(final AbstractBaseAction abstractBaseAction, final Map<String, Object> params)
			throws WebOSBOException {
		String folderId = XParamUtils.getString("folder", params);
		if (!StringUtils.hasLength(folderId)) {
			logger.error("The folder ID is required");
			abstractBaseAction.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The members value is not read again in this method; params is passed whole to
		// RightFolderUpdate.
		if (!StringUtils.hasLength(XParamUtils.getString("members", params))) {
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

		Map<String, String> users = queryFirmMembers();

		DocumentUtils.RightFolderUpdate(folder, abstractBaseAction, params, users);
		// This folder is persisted before any child is visited.
		folderBO.update(folder.getUuid(), folder);

		// The inherit flag defaults to false, so without it only this folder's rights change.
		if (XParamUtils.getBoolean("inherit", params, false)) {
			ChildrenFolderShare(folder, abstractBaseAction, params, users);
		}

		// The notification carries the folder's parent ID as extra data and two redirect keys, one
		// for web and one for mobile. Its recipients come from memberList on the folder after its
		// rights were updated.
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("parent", folder.getParentID());
		
		Map<String, String> url = new HashMap<String, String>();
		url.put("redirectURL", "FOLDER_COMPANY_SHARED");
		url.put("mredirectURL", "MOBILE_FOLDER_COMPANY_SHARED");
		
		folderBO.notifyMessage(abstractBaseAction.getSiteID(), folder.getUuid(), "iDocx", folder.getCreator(),
				folder.getCreatorName(), "Folder share:" + folder.getName(), DocumentUtils.memberList(folder), url, extra);

		return new ObjectWebDataservice(folder);
	}

	/**
	 * Walks the subtree recursively. Children are queried with COMPANY as owner, this folder's
	 * uuid as parent and an empty order, and each child is updated and persisted before its own
	 * children are visited. Recursion depth grows with folder nesting, and a null or zero-total
	 * result ends a branch.
	 */
	private void ChildrenFolderShare(final FolderDocument folder, final AbstractBaseAction abstractBaseAction,
			final Map<String, Object> params, final Map<String, String> users) {
		SearchDTO children = folderBO.queryMyFolder(FolderType.COMPANY.name(), folder.getUuid(), "");
		if (children != null && children.getTotal() > 0) {
			for (FolderDocument child : (List<FolderDocument>) children.getItems()) {
				DocumentUtils.RightFolderUpdate(child, abstractBaseAction, params, users);
				folderBO.update(child.getUuid(), child);
				ChildrenFolderShare(child, abstractBaseAction, params, users);
			}
		}
	}

}
