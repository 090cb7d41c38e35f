/*
 * Deletes a document that was loaded through the shared folder and document lookup. Only its owner
 * or its creator may delete it. Any other user gets a SECURITY violation and a
 * WebSecurityException.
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

import java.util.Map;

import javax.inject.Named;

@Named("docxmyfiledelete")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/myfile/delete", transaction = true, result = "json-xstream")
public class MyDocDeleteDataservice extends MyDocAbstraction {

	@Override
	protected WebDataService biz(FolderDocument folder, ObjectDocument object, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		// Either ownership check is enough. A creator who no longer owns the document can still
		// delete it.
		if(ownObject(object.getOwner(), SecurityUtil.getPrincipal()) || ownObject(object.getCreator(), SecurityUtil.getPrincipal())) {
			deleteDocument(object.getUuid());
			// The response carries the document as it was loaded, before deletion.
			return new ObjectWebDataservice(object);
		}
		logger.error("The request is denied!");
		action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_MISSED"));
		throw new WebSecurityException("Denied Access!");
	}

}
