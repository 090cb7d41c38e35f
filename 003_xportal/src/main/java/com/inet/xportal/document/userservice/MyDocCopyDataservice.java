/*
 * Copies a document into the "destfolder" folder, or into its own folder when that parameter is
 * absent. The copy is allowed when the current user owns the destination, which grants ALL, or
 * holds ALL or WRITE in the destination's permissions. doCopy pulls the content into a temp file,
 * builds a new ObjectDocument owned by the destination's owner, and saves it from that file.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.data.RightObject;
import com.inet.xportal.document.data.RightType;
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

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("docxmyfilecopy")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/myfile/copy", transaction = true, result = "json-xstream")
public class MyDocCopyDataservice extends MyDocAbstraction {

	@Override
	protected WebDataService biz(FolderDocument folder, ObjectDocument object, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		String folderID = XParamUtils.getString("destfolder", param);
		// Without "destfolder" the copy targets the source's folder, which later triggers the
		// "Copy of " file name prefix.
		FolderDocument dest = folder;
		if(StringUtils.hasLength(folderID)) {
			dest = loadFolder(folderID, action);
			if(dest == null) {
				logger.error("Destination folder ID {} is not found.", folderID);
				action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
		}
		if(ownObject(dest.getOwner(), SecurityUtil.getPrincipal())) {
			return doCopy(action, object, dest, RightType.ALL.name());
		}
		// The right is resolved from the destination folder's permission list, using the principal
		// and its groups.
		String right = DocumentUtils.getObjectRight(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), dest.getPermissions());
		if(RightType.ALL.name().equals(right) || RightType.WRITE.name().equals(right)) {
			return doCopy(action, object, dest, right);
		}
		logger.error("The request is denied!");
		action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_MISSED"));
		throw new WebSecurityException("Denied Access!");
	}

	private WebDataService doCopy(AbstractBaseAction action, ObjectDocument object, FolderDocument dest, String right) throws WebOSBOException {
		String fileID = object.getUuid();
		// Named after the source uuid plus a random suffix in the upload dir, and removed in the finally block on every
		// path.
		File tmp = new File(action.getUploadSaveDir(), fileID + "." + UUID.randomUUID().toString() + ".tmp");
		try{
			//load file
			downloadDocument(tmp, object);
			//do copy
			ObjectDocument doc = new ObjectDocument();
			// Stores the creation time as epoch milliseconds.
			doc.setCreated(new Date().getTime());
			doc.setMimetype(object.getMimetype());
			// Size starts at 0 and is set only after a non-empty download.
			doc.setSize(0);
			doc.setViewType(0);
			// Copying "a.pdf" within its own folder gives "Copy of a.pdf". Copying it to another
			// folder keeps "a.pdf". The reference ID is prefixed in both cases.
			if(dest.getUuid().equals(object.getFolder())) {
				doc.setFile("Copy of " + object.getFile());
			}
			else {
				doc.setFile(object.getFile());
			}
			doc.setReferenceID("Copy of " + object.getReferenceID());
			doc.setFolder(dest.getUuid());
			// The copy belongs to the destination's owner, not to the user making the copy.
			doc.setOwner(dest.getOwner());
			doc.setOwnerName(dest.getOwnerName());
			doc.setCreator(SecurityUtil.getPrincipal());
			doc.setCreatorName(SecurityUtil.getAlias());
			//security
			if(!dest.getOwner().equalsIgnoreCase(SecurityUtil.getPrincipal())) {
				RightObject rightObj = new RightObject();
				rightObj.setCode(SecurityUtil.getPrincipal());
				rightObj.setRight(right);
				doc.getPermissions().add(rightObj);
			}
			//save file
			if(tmp != null && tmp.exists() && tmp.length() > 0) {
				// The int cast keeps the size exact only up to Integer.MAX_VALUE bytes.
				doc.setSize((int)tmp.length());
				saveDocument(tmp, doc);
			}

			return new ObjectWebDataservice(doc);

		} catch(Throwable th) {
			logger.error("File copy fail: {}", th);
			action.getViolation().add(new ViolationDTO("COPY_ERROR", "COPY_ERROR", 1, "COPY_ERROR"));
			throw new WebOSBOException("Bad request!");
		}
		finally {
			if(tmp.exists()) tmp.delete();
		}
	}
}
