/*
 * Saves an edited document back through updateDocument for the webodf editor. biz denies the
 * request unless ownObject passes for the current principal against either the document's owner or
 * its creator. It then writes the upload only when the mimetype is editable. Documents with other
 * mimetypes come back unchanged with no error.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

/**
 * save: webodf/myfile/save
 * 
 */
@Named("webodfmyfilesave")
@XPortalPageRequest(uri = "webodf/myfile/save", transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Document service")
public class MyDocODFSaveDataservice extends MyDocAbstraction {

	@Override
	protected WebDataService biz(FolderDocument folderDocument, ObjectDocument objectDocument, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		// Check permission
		if(!ownObject(objectDocument.getOwner(), SecurityUtil.getPrincipal()) && !ownObject(objectDocument.getCreator(), SecurityUtil.getPrincipal()))
		{
			// Error
			logger.error("The request is denied!");
			action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_MISSED" ));
			throw new WebSecurityException("Denied Access!");
		}
		// only editable mimetypes are updated
		if( DocumentUtils.editableMimetype(objectDocument.getMimetype()) )
		{
			// The cast depends on the page-request annotation routing this URI through
			// FileUploadAction.
			updateDocument( (FileUploadAction) action, objectDocument);
		}
		
		// The same document object is returned whether or not an update was written.
		return new ObjectWebDataservice(objectDocument);
	}
}
