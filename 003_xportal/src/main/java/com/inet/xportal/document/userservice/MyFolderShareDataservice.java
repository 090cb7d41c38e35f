/*
 * Grants members access to a folder and, if asked, to its content, inside a transaction. service
 * validates "folder" and "members", loads the folder with the current principal, builds a
 * username-to-full-name map of the site's accounts, then applies DocumentUtils.RightFolderUpdate
 * to the folder and saves it. If "inherit" is true, ChildrenFolderShare walks the whole subtree
 * and updates files and subfolders. Otherwise the folder's direct files are updated unless
 * "fileshare" is false. It then sends a notification to DocumentUtils.memberList(folder) and
 * returns the updated folder.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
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
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalDataService(roles = "$firm_user", description = "Document service")
@Named("docxmyfoldershare")
@XPortalPageRequest(uri = "docx/myfolder/share", transaction = true, result = "json-xstream")
public class MyFolderShareDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(MyFolderShareDataservice.class);

    @Inject
    private FolderDocumentBO folderBO;

    @Inject
    protected ObjectDocumentBO documentBO;

    @Inject
    private AccountBO accountBO;

    /**
     * Maps each account returned by accountBO.queryBySite from username to full name. A null
     * result or a zero total gives an empty map, and a repeated username keeps the last full name
     * seen.
     */
    private Map<String, String> queryFirmMembers() {
        Map<String, String> infos = new HashMap<>();
        SearchDTO search = accountBO.queryBySite();
        if (search != null && search.getTotal() > 0) {
            for (AccountDataModel account : (List<AccountDataModel>) search.getItems()) {
                infos.put(account.getUsername(), account.getFullname());
            }
        }

        return infos;
    }

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String folderUUID = XParamUtils.getString("folder", params);
        if (!StringUtils.hasLength(folderUUID)) {
            logger.error("The folder ID is required");
            action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Only the presence of a value is checked here; RightFolderUpdate receives the whole
        // params map and reads what it needs from it.
        String members = XParamUtils.getString("members", params);
        if (!StringUtils.hasLength(members)) {
            logger.error("The member is required");
            action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Unlike the rights service, the lookup includes the principal, and a null result is
        // treated the same as an unknown folder.
        FolderDocument folder = folderBO.loadByID(SecurityUtil.getPrincipal(), folderUUID);
        if (folder == null) {
            logger.error("Folder ID {} is not found.", folderUUID);
            action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // The account map is built once per request and shared by every folder and file update in
        // the walk below.
        Map<String, String> FirmInfos = queryFirmMembers();
        // set right for folder
        DocumentUtils.RightFolderUpdate(folder, action, params, FirmInfos);
        // The folder itself is saved before any descendants are touched.
        folderBO.update(folder.getUuid(), folder);

        // inherit=true updates the subtree, including files at every level. inherit=false with
        // fileshare missing updates the folder and its direct files, since fileshare defaults to
        // true. inherit=false with fileshare=false updates the folder only.
        if (XParamUtils.getBoolean("inherit", params, false)) {
            // set right for children object
            ChildrenFolderShare(folder, action, params, FirmInfos);
        } else if (XParamUtils.getBoolean("fileshare", params, true)) {
            // set right for children file
            FileFolderShare(folder.getUuid(), action, params, FirmInfos);
        }

        // notify the members the folder is shared with
        Map<String, String> parameters = new HashMap<>();
        parameters.put("parent", folder.getParentID());
        Map<String, String> url = new HashMap<>();
        url.put("redirectURL", "FOLDER_SHARED_LIST");
        url.put("mredirectURL", "MOBILE_FOLDER_SHARED_LIST");
        // Recipients are read from the folder after its rights were updated, so newly added
        // members are included.
        folderBO.notifyMessage(action.getSiteID(), folder.getUuid(), "iDocx", folder.getOwner(), folder.getOwnerName(), "Folder share:" + folder.getName(), DocumentUtils.memberList(folder), url, parameters);
        return new ObjectWebDataservice(folder);
    }

    /**
     * Works depth-first: first the parent's own files, then each subfolder is updated, saved and
     * visited in turn. Recursion depth equals the folder nesting depth.
     */
    private void ChildrenFolderShare(FolderDocument parent, AbstractBaseAction action, Map<String, Object> params, Map<String, String> FirmInfos) {
        FileFolderShare(parent.getUuid(), action, params, FirmInfos);

        // Subfolders are queried under the parent's owner rather than the current principal.
        SearchDTO folders = folderBO.queryMyFolder(parent.getOwner(), parent.getUuid(), "");
        if (folders != null && folders.getTotal() > 0) {
            for (FolderDocument folder : (List<FolderDocument>) folders.getItems()) {
                DocumentUtils.RightFolderUpdate(folder, action, params, FirmInfos);
                folderBO.update(folder.getUuid(), folder);
                ChildrenFolderShare(folder, action, params, FirmInfos);
            }
        }
    }

    /**
     * Updates only the files directly in the given folder, saving each one after RightDocUpdate.
     */
    private void FileFolderShare(String parentID, AbstractBaseAction action, Map<String, Object> params, Map<String, String> FirmInfos) {
        // load file of folder
        SearchDTO files = documentBO.queryByFolder(parentID);
        if (files != null && files.getTotal() > 0) {
            for (ObjectDocument file : (List<ObjectDocument>) files.getItems()) {
                DocumentUtils.RightDocUpdate(file, action, params, FirmInfos);
                documentBO.update(file.getUuid(), file);
            }
        }
    }

}
