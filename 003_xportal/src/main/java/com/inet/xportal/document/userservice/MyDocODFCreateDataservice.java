/*
 * Creates a new ODF text document in a folder, or reopens an existing one for editing.
 * loadDocument resolves the docID parameter against the folder and falls back to a blank document
 * bound to that folder. biz then decides the caller's right and passes it to doCreate. For a blank
 * document, doCreate copies the bundled welcome.odt template into a temporary file, fills in
 * ownership, creator and permission fields, saves it through saveDocument and notifies the
 * document's members. The temporary file is deleted in all cases, and any failure during creation
 * surfaces as a WebSecurityException with a FILENAME violation.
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
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("webodfmyfilecreate")
@XPortalPageRequest(uri = "webodf/myfile/create", transaction = true, result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Document service")
public class MyDocODFCreateDataservice extends MyDocAbstraction{
	@Override
	protected ObjectDocument loadDocument(FolderDocument folderDocument,
			AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
    	ObjectDocument objectDocument = null;
    	String docID = XParamUtils.getString("docID", params);
    	if(StringUtils.hasLength(docID))
    	{
    		logger.debug("Load document {}", docID);
    		// The lookup is scoped to the current principal, its groups split on commas, and the
    		// folder uuid.
    		objectDocument = getDocXBO().loadDocument(SecurityUtil.getPrincipal(), CollectionUtils.asList( SecurityUtil.getGroup().split(",") ), docID, folderDocument.getUuid());
    	}
    	// Without a docID, or when the lookup finds nothing, a fresh document is created whose
    	// only preset field is the folder uuid.
    	if(objectDocument == null)
    	{
    		objectDocument = new ObjectDocument();
    		objectDocument.setFolder(folderDocument.getUuid());
    	}
    	return objectDocument;
	}
	
	@Override
	protected WebDataService biz(FolderDocument folderDocument,
			ObjectDocument objectDocument, AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		// Check permission
		if(ownObject(folderDocument.getOwner(), SecurityUtil.getPrincipal()))
		{
			// The folder owner always proceeds with right ALL. inherit defaults to false when the
			// parameter is absent.
			return doCreate(folderDocument, objectDocument, XParamUtils.getBoolean("inherit", params, false), RightType.ALL.name(), action);
		}
		else
		{
			final String right;
			// Other callers get the right computed from the folder's permission list for their
			// principal and groups. Only ALL or WRITE allows creation; any other value is denied.
			right = DocumentUtils.getObjectRight(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), folderDocument.getPermissions());
			if(RightType.ALL.name().equals(right) || RightType.WRITE.name().equals(right))
			{
				return doCreate(folderDocument, objectDocument, XParamUtils.getBoolean("inherit", params, false), right, action);
			}
			else
			{
				// Error
				logger.error("The request is denied!");
				action.getViolation().add(new ViolationDTO("SECURITY", "SECURITY", 1, "SECURITY_MISSED" ));
				throw new WebSecurityException("Denied Access!");
			}
		}
	}

	
	/**
	 * A document that already has a uuid counts as existing and is only returned, after conversion
	 * to an editable form when needed. Otherwise a new document is built from the template, and
	 * right is the value granted to the creator when permissions are not inherited.
	 */
	private WebDataService doCreate(FolderDocument folderDocument,
			ObjectDocument objectDocument, boolean inherit, String right, AbstractBaseAction action) throws WebOSBOException
	{
		if( StringUtils.hasLength(objectDocument.getUuid()) )
		{
			// Conversion happens only when the document is neither flagged editable nor of an
			// editable mimetype.
			if(!objectDocument.isEditable() && !DocumentUtils.editableMimetype(objectDocument.getMimetype()))
			{
				change2Editable(objectDocument, action);
			}
			return new ObjectWebDataservice(objectDocument);
		}
		else
		{
			// The temporary name joins the folder uuid and the file name, so folder "f1" and file
			// "Notes" give f1-Notes.odt.
			final File fo = new File(action.getUploadSaveDir(), folderDocument.getUuid() + "-"+objectDocument.getFile()+".odt");
			
			FileOutputStream fos = null;
			InputStream in = null;
			try {
				in = ResourceUtil.getResourceAsInputStream("welcome.odt");
				if(in == null)
				{
					logger.error("File welcome.ods is not found!");
					action.getViolation().add(new ViolationDTO("FILENAME", "FILENAME", 1, "FILENAME_EXISTED" ));
					throw new WebSecurityException("Bad request!");
				}
				fos = new FileOutputStream(fo);
				IOUtils.copy(in, fos);
				// Both streams are closed before the size check so the copied bytes are flushed to
				// the file.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(fos);
				if(!fo.exists() || fo.length() <= 0)
				{
					logger.error("File welcome.ods is not found!");
					action.getViolation().add(new ViolationDTO("FILENAME", "FILENAME", 1, "FILENAME_EXISTED" ));
					throw new WebSecurityException("Bad request!");
				}
				//
				objectDocument.setCreated(new Date().getTime());
				objectDocument.setSize((int)fo.length());
				objectDocument.setViewType(0);
				objectDocument.setFolder(folderDocument.getUuid());
				objectDocument.setMimetype("application/vnd.oasis.opendocument.text");
				//
				objectDocument.setOwner(folderDocument.getOwner());
				objectDocument.setOwnerName(folderDocument.getOwnerName());
				objectDocument.setCreator(SecurityUtil.getPrincipal());
				objectDocument.setCreatorName(SecurityUtil.getAlias());
				// With inherit, the folder's permission list is copied. Otherwise a right entry is
				// added for the creator only when they are not the folder owner, compared ignoring
				// case, and it carries the ALL or WRITE right passed in from biz.
				if(inherit)
				{
					objectDocument.setPermissions(folderDocument.getPermissions());
				}
				else
				{
					if( !folderDocument.getOwner().equalsIgnoreCase(SecurityUtil.getPrincipal()) )
					{
						RightObject ri = new RightObject();
						ri.setCode(SecurityUtil.getPrincipal());
						ri.setRight(right);
						objectDocument.getPermissions().add(ri);
					}
				}
				
				//save
				saveDocument(fo, objectDocument);
				//
				Map<String, String> notifyData = new HashMap<String, String>();
		    	notifyData.put("folder", folderDocument.getUuid());
		    	notifyData.put("filename", objectDocument.getFile());
		    	notifyData.put("mimetype", objectDocument.getMimetype());
		    	notifyData.put("docID", objectDocument.getUuid());
				
				Map<String, String> notifyShortcut = new HashMap<String, String>();
				notifyShortcut.put("shortcutURL", "DOCUMENT_DOWNLOAD");
				notifyShortcut.put("mshortcutURL", "MOBILE_DOCUMENT_DOWNLOAD");
				// The creator is the sender, the recipients come from DocumentUtils.memberList on
				// the new document, and the shortcut map names the desktop and mobile download
				// pages.
				folderBO.notifyMessage(action.getSiteID(), objectDocument.getUuid(), "iDocx",
						objectDocument.getCreator(), objectDocument.getCreatorName(), "Document share:"+objectDocument.getFile(), DocumentUtils.memberList(objectDocument), notifyShortcut, notifyData);
				return new ObjectWebDataservice(objectDocument);
			}
			catch (Throwable e) {
				logger.error("File {} is not created! {}", objectDocument.getFile(), e);
				action.getViolation().add(new ViolationDTO("FILENAME", "FILENAME", 1, "FILENAME_FAIL" ));
				throw new WebSecurityException("Bad request!");
			}
			finally
			{
				// The temporary file is removed on success and failure alike, after saveDocument
				// has used it.
				fo.delete();
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(fos);
			}
		}
	}
}
