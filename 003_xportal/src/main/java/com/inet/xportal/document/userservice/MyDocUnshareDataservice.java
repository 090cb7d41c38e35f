/*
 * Removes members from the sharing rights of one or more documents in a folder. The flow mirrors
 * the share service. A comma-separated docID list is required, and only a caller passing ownObject
 * for the folder owner may proceed. Each document found for the principal in the folder is passed
 * to DocumentUtils.PermissionRemove with the members string, then saved. Unlike sharing, no
 * notification is sent.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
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

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("docxmyfileunshare")
@XPortalPageRequest(uri = "docx/myfile/unshare", transaction = true, result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Document service")
public class MyDocUnshareDataservice extends MyDocAbstraction {

	@Override
	protected ObjectDocument loadDocument(FolderDocument folderDocument,
			AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		// biz loads its own documents from docID, so the injected one is a blank placeholder.
		return new ObjectDocument();
	}
	
	@Override
	protected WebDataService biz(FolderDocument folderDocument, ObjectDocument objectDocument, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Parameters
		String fileIDs = XParamUtils.getString("docID", params);
		if( !StringUtils.hasLength(fileIDs) )
		{
			logger.error("File IDs are required!");
			action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_ID_MISSED" ));
			throw new WebOSBOException("Bad request!");
		}
		
		// check the member parameters
		if( !params.containsKey("members") )
		{
			// Error
			logger.error("The member is required");
			// Only the key's presence is required here, so an empty members value passes. The
			// share service instead requires a non-empty string.
			action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED" ));
			throw new WebOSBOException("Bad request!");
		}
		
		// Check permission
		if(ownObject(folderDocument.getOwner(), SecurityUtil.getPrincipal()))
		{
			// The members string is read once and applied unchanged to every listed document.
			String members = XParamUtils.getString("members", params);
			for (String docID : fileIDs.split(",")) 
			{	
				// Ids that do not resolve for this principal and folder are skipped without error.
				objectDocument = getDocXBO().loadMyDocument(SecurityUtil.getPrincipal(), docID, folderDocument.getUuid());
				if(objectDocument != null)
				{
					DocumentUtils.PermissionRemove(objectDocument, members);
					//update doc information
					getDocXBO().update(docID, objectDocument);
				}
			}
		}
		else
		{
			// Error
			logger.error("The request is denied!");
			action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_MISSED" ));
			throw new WebSecurityException("Denied Access!");
		}
		// The response echoes the raw docID string, whichever documents were actually updated.
		return new ObjectWebDataservice(fileIDs);
	}

}
