package com.inet.xportal.document.userservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("docxmyfiledownload")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/myfile/download", action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class MyDocDownloadDataservice extends MyDocAbstraction {

	/**
	 * final, so subclasses keep this lookup. A company-shared lookup through the principal's
	 * groups is tried only when the own-folder lookup yields null.
	 */
	@Override
	protected final FolderDocument loadFolder(String folderID, AbstractBaseAction action) throws WebOSBOException {
		logger.debug("load folder {}", folderID);
		//try load my folder
		FolderDocument folder = super.loadFolder(folderID, action);

		//if does not exist, try load folder shared from group
		if(folder == null) {
			folder = folderBO.loadByCompanyShared(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), folderID);
			//if shared from group is not found. Result of loading is failed
			if(folder == null) {
				logger.error("Folder ID {} is not found.", folderID);
				action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
		}
		//else load: a. my folder, or b. folder shared from group
		return folder;
	}

	@Override
	protected ObjectDocument loadDocument(FolderDocument folder, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		//try load object document, when the owner is current user
		logger.debug("load document in folder: {}", folder.getName());
		ObjectDocument document = super.loadDocument(folder, action, param);
		//if does not exist, try load object document, that the owner is company, and, the current user in the group
		if(document == null) {
			String docID = XParamUtils.getString("docID", param);
			//try load object document, follow company share
			if(FolderType.COMPANY.name().equals(folder.getOwner())) {
				document = getDocXBO().loadCompanyShared(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), docID, folder.getUuid());
			}
			//if shared from group is not found. Result of loading is failed
			if(document == null) {
				logger.error("Document ID {} is not found.", docID);
				action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
		}
		return document;
	}

	@Override
	protected WebDataService biz(FolderDocument folder, ObjectDocument object, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		File tmp = new File(action.getUploadSaveDir(), object.getUuid() + ".tmp");
		try{
			//load the document content into the temp file
			logger.debug("Load document {} ", object.getGridfsUUID());
			downloadDocument(tmp, object, true);

			logger.debug("Document {} content: {}", object.getGridfsUUID(), tmp);

			// A missing or empty temp file fails the request.
			if(tmp != null && tmp.exists() && tmp.length() > 0) {
				// This cast depends on the page request declaring FileDownloadAction as its
				// action.
				FileDownloadAction downloadAction = (FileDownloadAction) action;
				String view = XParamUtils.getString("view", param);
				logger.debug("Mode of content is {}", view);
				// html5 always renders through downloadHtml5. inline serves editable mimetypes
				// with an empty file name and falls back to html5 for the rest. Anything else is
				// an attachment.
				if("html5".equalsIgnoreCase(view)) {
					downloadHtml5(downloadAction, object, tmp);
				}
				else if("inline".equalsIgnoreCase(view)) {
					if(DocumentUtils.editableMimetype(object.getMimetype())) {
						downloadAction.setFileName(StringUtils.EMPTY_STRING);
						downloadAction.setContentDispostion("inline");
						downloadAction.setInputStream(new FileInputStream(tmp));
					}
					else {
						downloadHtml5(downloadAction, object, tmp);
					}
				}
				else {//default, download that is: attachment
					// The conversion runs on the temp file before the stream is opened on it.
					getDocXBO().documentConvert(tmp, object);
					downloadAction.setFileName(object.getFile());
					downloadAction.setInputStream(new FileInputStream(tmp));
					logger.debug("Mimetype of file: {}", object.getMimetype());
					// When no mimetype is stored, it is guessed from the file name's extension.
					if(!StringUtils.hasLength(object.getMimetype())) {
						downloadAction.setContentType(getMimetype(object.getFile()));
					}
					else {
						downloadAction.setContentType(object.getMimetype());
					}
				}
			}
			else {
				throw new WebOSBOException("Bad request!");
			}
			return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
		} catch(Throwable th) {
			logger.error("Couldn't download {} file: {}", object.getFile(), th);
			action.getViolation().add(new ViolationDTO("DOWNLOAD_FAIL", "DOWNLOAD_FAIL", 1, "DOWNLOAD_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
		finally {
			//delete temp file if exists
			if(tmp != null && tmp.exists()) tmp.delete();
		}
	}

	/**
	 * The type is looked up by extension. A name without one, e.g. "notes", gives
	 * application/octet-stream.
	 */
	protected String getMimetype(String filename) {
		String extension = FileUtils.getExtension(filename);
		if(StringUtils.hasLength(extension)) {
			return MimeTypeUtil.getMimeTypeByExtention(extension);
		}
		return "application/octet-stream";
	}
}
