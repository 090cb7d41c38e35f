/*
 * Renames a document within its folder. biz validates the new name and returns early when it is
 * unchanged. It rejects a name already taken in the same folder, and only then checks that
 * ownObject passes for the document's owner or creator before storing the change.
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

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("docxmyfilerename")
@XPortalPageRequest(uri = "docx/myfile/rename", transaction = true, result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Document service")
public class MyDocRenameDataservice extends MyDocAbstraction {

	@Override
	protected WebDataService biz(FolderDocument folderDocument,
			ObjectDocument objectDocument, AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		String newName = XParamUtils.getString("name", params);
		// A missing or empty name fails with NAME_MISSED.
		if( !StringUtils.hasLength(newName) )
		{
			logger.error("File name is required!");
			action.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_MISSED" ));
			throw new WebOSBOException("Bad request!");
		}
		// name unchanged
		if( newName.equals(objectDocument.getFile()) )
		{
			// The comparison is case-sensitive, so renaming "Report" to "report" counts as a
			// change. An unchanged name returns with no permission check and no write.
			return new ObjectWebDataservice(objectDocument);
		}
		// check for name existed
		ObjectDocument objEx = getDocXBO().loadByName( objectDocument.getFolder(), newName);
		// Any document in the same folder with exactly that name blocks the rename with
		// NAME_FOUND. Because this runs before the permission check, a caller without rights sees
		// this error before a denial.
		if( objEx != null )
		{
			logger.error("File {} is existed!", newName);
			action.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_FOUND" ));
			throw new WebOSBOException("Bad request!");
		}
		
		// Check permission
		if(ownObject(objectDocument.getOwner(), SecurityUtil.getPrincipal()) || ownObject(objectDocument.getCreator(), SecurityUtil.getPrincipal()))
		{
			// Only the file name changes on the object; update then stores the whole document
			// under its uuid.
			objectDocument.setFile(newName);
			getDocXBO().update(objectDocument.getUuid(), objectDocument);
		}
		else
		{
			// Error
			logger.error("The request is denied!");
			action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_MISSED" ));
			throw new WebSecurityException("Denied Access!");
		}
		return new ObjectWebDataservice(objectDocument);
	}
}
