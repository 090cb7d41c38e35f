/*
 * Shares one or more documents of a folder with firm members. biz requires a comma-separated docID
 * list and a members parameter, and only a caller who passes ownObject for the folder owner may
 * proceed. Each listed document is loaded for the principal within the folder.
 * DocumentUtils.RightDocUpdate then rewrites its rights from the request parameters and a
 * username-to-full-name map of site accounts. The document is saved and announced to its members.
 * The response echoes the docID string as received.
 */
package com.inet.xportal.document.userservice;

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
import com.inet.xportal.web.exception.WebSecurityException;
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

@Named("docxmyfileshare")
@XPortalPageRequest(uri = "docx/myfile/share", transaction=true, result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Document service")
public class MyDocShareDataservice extends MyDocAbstraction {

	@Inject
	private AccountBO accountBO;
	
	/**
	 * Builds a map from username to full name over the site's accounts. A null result or a zero
	 * total gives an empty map, and a repeated username keeps the last full name seen.
	 */
	private Map<String, String> queryFirmMembers()
	{
		Map<String, String> allMembers = new HashMap<String, String>();
		SearchDTO searchResult = accountBO.queryBySite();
		if(searchResult != null && searchResult.getTotal() > 0)
		{
			List<AccountDataModel> accounts = (List<AccountDataModel>) searchResult.getItems();
			for (AccountDataModel accountDataModel : accounts) {
				allMembers.put(accountDataModel.getUsername(), accountDataModel.getFullname());
			}
		}
		return allMembers;
	}
	
	@Override
	protected ObjectDocument loadDocument(FolderDocument folderDocument,			
			AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
    	// A blank document is returned because biz loads each target document itself from the
    	// docID list.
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
		String members = XParamUtils.getString("members", params);
		// Only a non-empty members string passes this check.
		if( !StringUtils.hasLength(members) )
		{
			// Error
			logger.error("The member is required");
			action.getViolation().add(new ViolationDTO("MEMBER", "MEMBER", 1, "MEMBER_MISSED" ));
			throw new WebOSBOException("Bad request!");
		}
		
		// Check permission
		if(ownObject(folderDocument.getOwner(), SecurityUtil.getPrincipal()))
		{
			// Splitting "a,b" yields two ids, each looked up for the current principal within this
			// folder.
			for (String docID : fileIDs.split(",")) 
			{	
				objectDocument = getDocXBO().loadMyDocument(SecurityUtil.getPrincipal(), docID, folderDocument.getUuid());
				// An id that loadMyDocument does not resolve is skipped without error. For each
				// found document, queryFirmMembers runs again, so the account query repeats once
				// per document. Rights are rewritten before the save, so both the stored record
				// and the notification's recipient list reflect the new sharing.
				if(objectDocument != null)
				{
					// prepare the update for share
					DocumentUtils.RightDocUpdate(objectDocument, action, params, queryFirmMembers());
					//update doc information
					getDocXBO().update(docID, objectDocument);
					//
					Map<String, String> notifyData = new HashMap<String, String>();
					notifyData.put("folder", folderDocument.getUuid());
					notifyData.put("filename", objectDocument.getFile());
					notifyData.put("mimetype", objectDocument.getMimetype());
					notifyData.put("docID", docID);
					
					Map<String, String> notifyShortcut = new HashMap<String, String>();
					notifyShortcut.put("shortcutURL", "DOCUMENT_DOWNLOAD");
					notifyShortcut.put("mshortcutURL", "MOBILE_DOCUMENT_DOWNLOAD");
					// The document owner, not the caller, is named as sender. Recipients come from
					// DocumentUtils.memberList applied to the updated document.
					folderBO.notifyMessage(action.getSiteID(), docID, "iDocx",
							objectDocument.getOwner(), objectDocument.getOwnerName(), "Document share:"+objectDocument.getFile(), DocumentUtils.memberList(objectDocument), notifyShortcut, notifyData);					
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
		// The docID string is returned unchanged, including any ids that were skipped.
		return new ObjectWebDataservice(fileIDs);
	}

}
