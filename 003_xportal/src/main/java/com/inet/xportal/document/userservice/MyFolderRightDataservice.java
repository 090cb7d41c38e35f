/*
 * Reports what the current user may do on one folder, as JSON. It reads the "folder" parameter and
 * rejects a blank value or an unknown folder: it adds a violation to the action and throws
 * WebOSBOException. Otherwise it passes the principal, the user's comma-split group string and the
 * folder's permissions to DocumentUtils.getObjectRight, and wraps the result in an
 * ObjectWebDataservice.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.utils.DocumentUtils;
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

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get folder's right object
 */
@XPortalDataService(roles = "$firm_user", description = "Document service")
@Named("docxmyfolderright")
@XPortalPageRequest(uri = "docx/myfolder/right", result = "json-xstream")
public class MyFolderRightDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(MyFolderRightDataservice.class);

    @Inject
    private FolderDocumentBO folderBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String folderUUID = XParamUtils.getString("folder", params);
        // hasLength is false for both null and "", so a missing parameter and an empty one both
        // end in the FOLDER_ID_MISSED violation.
        if (!StringUtils.hasLength(folderUUID)) {
            logger.error("The folder ID is required");
            action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The lookup uses the UUID alone, without the principal, so the user's rights come only
        // from getObjectRight below.
        FolderDocument folder = folderBO.load(folderUUID);
        if (folder == null) {
            logger.error("Folder ID {} is not found.", folderUUID);
            action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // The group string is split on commas, so "sales,admin" becomes the list ["sales",
        // "admin"].
        return new ObjectWebDataservice(DocumentUtils.getObjectRight(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), folder.getPermissions()));
    }

}
