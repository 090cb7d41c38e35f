/*
 * Moves a document to another folder by storing it again. The user must own both the document and
 * the destination, and the destination must not already hold a file with the same name. The
 * content is downloaded to a temp file, the original entry is deleted, and the same object is
 * saved with its new folder.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("docxmyfilemove")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/myfile/move", transaction = true, result = "json-xstream")
public class MyDocMoveDataservice extends MyDocAbstraction {

	@Override
	protected WebDataService biz(FolderDocument folder, ObjectDocument object, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		// folder holds the document; the destination is read from destfolder, as in docxmyfilecopy.
		// Moving into the current folder (or without destfolder) returns the document unchanged,
		// with no ownership check.
		String folderID = XParamUtils.getString("destfolder", param);
		if(StringUtils.hasLength(folderID)) folder = loadFolder(folderID, action);
		if(object.getFolder().equals(folder.getUuid())) {
			return new ObjectWebDataservice(object);
		}
		//check owner of both document and destination folder
		if(ownObject(object.getOwner(), SecurityUtil.getPrincipal()) && ownObject(folder.getOwner(), SecurityUtil.getPrincipal())) {
			// The name clash is checked by file name within the destination folder. A match raises
			// a NAME_FOUND violation.
			if(getDocXBO().loadByName(folder.getUuid(), object.getFile()) != null) {
				logger.error("File {} is existed!", object.getFile());
				action.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
			//load binary file and insert it again
			File tmp = new File(action.getUploadSaveDir(), object.getGridfsUUID() + ".tmp");
			downloadDocument(tmp, object);
			// If the download is missing or empty, nothing is deleted or saved, and the object is
			// returned with its old folder.
			if(tmp != null && tmp.exists() && tmp.length() > 0) {
				//remove existed file in gridfs
				deleteDocument(object.getUuid());
				object.setFolder(folder.getUuid());
				saveDocument(tmp, object);
			}
			return new ObjectWebDataservice(object);
		}
		logger.error("The request is denied!");
		action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_MISSED"));
		throw new WebSecurityException("Denied Access!");
	}

}
