/*
 * Base class for requests on company-shared documents. Its final service method runs a fixed
 * order: resolve the folder from the folder parameter, require that folder to be owned by COMPANY,
 * look up the file parameter by name inside it, then pass folder and document to the subclass's
 * biz. A failing check adds a violation to the action and throws WebOSBOException, so biz runs
 * only with both resolved. Subclasses that need no existing file override loadDocument rather than
 * bypass the chain.
 */
package com.inet.xportal.document.firmservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CompanyDocAbstraction extends DataServiceMarker {
    protected static final Logger logger = LoggerFactory.getLogger(CompanyDocAbstraction.class);
    @Inject
    protected FolderDocumentBO folderBO;
    @Inject
    protected ObjectDocumentBO documentBO;

    /**
     * Overridable entry point that reads the folder UUID; an empty value yields FOLDER_ID_MISSED
     * before any lookup is made.
     */
    protected FolderDocument loadFolder(AbstractBaseAction action,
            Map<String, Object> data) throws WebOSBOException {
        String uuid = XParamUtils.getString("folder", data);
        if (!StringUtils.hasLength(uuid)) {
            logger.error("The folder ID is required");
            action.getViolation().add(new ViolationDTO("FOLDER_ID",
                    "FOLDER_ID", 1, "FOLDER_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return loadFolder(uuid, action);
    }

    /**
     * This is final so that every subclass keeps the COMPANY ownership check. A folder that exists
     * but has any other owner is rejected with FOLDER_BAD_SHARED rather than treated as missing.
     */
    protected final FolderDocument loadFolder(String uuid, AbstractBaseAction action) throws WebOSBOException {
        FolderDocument folder = folderBO.load(uuid);
        if (folder == null) {
            logger.error("Folder ID {} is not found.", uuid);
            action.getViolation().add(new ViolationDTO("FOLDER_ID",
                    "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        if (!FolderType.COMPANY.name().equals(folder.getOwner())) {
            logger.error("Folder ID {} is not company shared.", uuid);
            action.getViolation().add(new ViolationDTO("FOLDER_ID",
                    "FOLDER_ID", 1, "FOLDER_BAD_SHARED"));
            throw new WebOSBOException("Bad request!");
        }
        return folder;
    }

    /**
     * The name lookup is scoped to the folder's UUID, so the same file name in a different folder
     * is not found here.
     */
    protected ObjectDocument loadDocument(FolderDocument folder, AbstractBaseAction action,
                    Map<String, Object> data) throws WebOSBOException {
        String name = XParamUtils.getString("file", data);
        if (!StringUtils.hasLength(name)) {
            logger.error("File name is required");
            action.getViolation().add(new ViolationDTO("FILE_NAME",
                    "FILE_NAME", 1, "FILE_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        ObjectDocument doc = documentBO.loadByName(folder.getUuid(), name);
        if (doc == null) {
            logger.error("File name {} is not found.", name);
            action.getViolation().add(new ViolationDTO("FILE_NAME",
                    "FILE_NAME", 1, "FILE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return doc;
    }

    /**
     * Called by service only after loadFolder and loadDocument have both returned without
     * throwing.
     */
    protected abstract WebDataService biz(FolderDocument folder, ObjectDocument document,
                    AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException;

    /**
     * Final, so subclasses change behaviour only through biz, loadDocument or the request-reading
     * loadFolder overload.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // check folder
        FolderDocument folder = loadFolder(action, data);
        // check document
        ObjectDocument doc = loadDocument(folder, action, data);
        return biz(folder, doc, action, data);
    }
}
