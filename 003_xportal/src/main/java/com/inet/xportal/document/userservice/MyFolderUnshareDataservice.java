/*
 * Removes members from a folder's permissions, and optionally from its content, inside a
 * transaction. service requires "folder" and a "members" key, loads the folder with the current
 * principal, calls DocumentUtils.PermissionRemove with the raw members string, and saves the
 * folder. It then applies the same inherit/fileshare choice as sharing: inherit walks every
 * subfolder and file recursively; otherwise only direct files are changed, unless fileshare is
 * false. It returns the updated folder and, unlike sharing, sends no notification.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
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
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalDataService(roles = "$firm_user", description = "Document service")
@Named("docxmyfolderunshare")
@XPortalPageRequest(uri = "docx/myfolder/unshare", transaction = true, result = "json-xstream")
public class MyFolderUnshareDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(MyFolderUnshareDataservice.class);
    @Inject
    private FolderDocumentBO folderBO;

    @Inject
    protected ObjectDocumentBO documentBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String folderUUID = XParamUtils.getString("folder", params);
        if (!StringUtils.hasLength(folderUUID)) {
            logger.error("The folder ID is required");
            action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Only the key is checked, not its value, so a "members" key with an empty value passes
        // and reaches PermissionRemove.
        if (!params.containsKey("members")) {
            logger.error("The member is required");
            action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // A null result from the principal-scoped lookup is reported as FOLDER_NOT_FOUND.
        FolderDocument folder = folderBO.loadByID(SecurityUtil.getPrincipal(), folderUUID);
        if (folder == null) {
            logger.error("Folder ID {} is not found.", folderUUID);
            action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // The same members string is removed from the folder, its subfolders and its files.
        String members = XParamUtils.getString("members", params);
        DocumentUtils.PermissionRemove(folder, members);
        folderBO.update(folder.getUuid(), folder);

        // inherit=true cleans the whole subtree. inherit=false with fileshare absent cleans the
        // folder and its direct files. inherit=false with fileshare=false cleans the folder only.
        if (XParamUtils.getBoolean("inherit", params, false)) {
            // remove for children object
            ChildrenFolderUnshare(folder, members);
        } else if (XParamUtils.getBoolean("fileshare", params, true)) {
            // remove for children file
            FileFolderUnshare(folder.getUuid(), members);
        }

        return new ObjectWebDataservice(folder);
    }

    /**
     * Depth-first: the parent's files are cleaned first, then each subfolder is cleaned, saved and
     * descended into before its next sibling.
     */
    private void ChildrenFolderUnshare(FolderDocument parent, String members) {
        FileFolderUnshare(parent.getUuid(), members);

        // Subfolders are found under the parent folder's owner, not the requesting principal.
        SearchDTO folders = folderBO.queryMyFolder(parent.getOwner(), parent.getUuid(), "");
        if (folders != null && folders.getTotal() > 0) {
            for (FolderDocument folder : (List<FolderDocument>) folders.getItems()) {
                DocumentUtils.PermissionRemove(folder, members);
                folderBO.update(folder.getUuid(), folder);
                ChildrenFolderUnshare(folder, members);
            }
        }
    }

    /**
     * Touches only files directly inside the given folder and saves each one after removal.
     */
    private void FileFolderUnshare(String parentID, String members) {
        // load file of folder
        SearchDTO files = documentBO.queryByFolder(parentID);
        if (files != null && files.getTotal() > 0) {
            for (ObjectDocument file : (List<ObjectDocument>) files.getItems()) {
                DocumentUtils.PermissionRemove(file, members);
                documentBO.update(file.getUuid(), file);
            }
        }
    }

}
