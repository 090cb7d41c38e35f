/*
 * Template for single-document requests. service() first resolves the folder from the "folder"
 * parameter, then the document from "docID" within that folder, and passes both to the subclass's
 * biz(). Lookups are scoped by the current principal and its comma-separated group list. Each
 * failure first records a ViolationDTO on the action and then throws WebOSBOException, so the
 * action can report a specific code alongside the generic "Bad request!".
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.dataservice.AbstractDocumentDataservice;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MyDocAbstraction extends AbstractDocumentDataservice {
	protected static final Logger logger = LoggerFactory.getLogger(MyDocAbstraction.class);
	/**
	 * Computed once from the ROOT name, so every request compares against the same identifier that
	 * the synthetic root folder carries.
	 */
	private static final String ROOT_FOLDER_UUID = StringUUID.uuid(FolderType.ROOT.name()).toString();

	@Inject
	protected FolderDocumentBO folderBO;

	@Inject
	private ObjectDocumentBO docxBO;

	@Override
	protected AbstractionDocumentBO getDocXBO() {
		return docxBO;
	}

	protected FolderDocument loadFolder(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		String folderID = XParamUtils.getString("folder", param);
		// A missing, empty or root ID yields an in-memory root folder instead of a store lookup.
		// Its owner and creator are the current principal, so subclass ownership checks succeed on
		// the root.
		if(StringUtils.hasLength(folderID) && !ROOT_FOLDER_UUID.equals(folderID)) {
			return loadFolder(folderID, action);
		}
		FolderDocument folder = new FolderDocument();
		folder.setName(FolderType.ROOT.name());
		folder.setUuid(ROOT_FOLDER_UUID);
		folder.setCreator(SecurityUtil.getPrincipal());
		folder.setOwnerName(SecurityUtil.getAlias());
		folder.setOwner(SecurityUtil.getPrincipal());
		folder.setCreatorName(SecurityUtil.getAlias());
		return folder;
	}

	protected FolderDocument loadFolder(String folderID, AbstractBaseAction action) throws WebOSBOException {
		// The group string is split on commas, so "g1,g2" becomes the list [g1, g2] for the
		// permission-aware lookup.
		FolderDocument folder = folderBO.loadByID(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), folderID);
		if(folder == null) {
			logger.error("Folder ID {} is not found.", folderID);
			action.getViolation().add(new ViolationDTO("FOLDER_ID", "FOLDER_ID", 1, "FOLDER_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		return folder;
	}

	protected ObjectDocument loadDocument(FolderDocument folder, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		String docID = XParamUtils.getString("docID", param);
		if(!StringUtils.hasLength(docID)) {
			logger.error("The document ID is required");
			action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		//load document by id
		logger.debug("Load document {}", docID);
		// The folder's uuid is passed with the ID, so the document is looked up in the context of
		// the folder resolved earlier.
		ObjectDocument document = getDocXBO().loadDocument(SecurityUtil.getPrincipal(), CollectionUtils.asList(SecurityUtil.getGroup().split(",")), docID, folder.getUuid());
		if(document == null) {
			logger.error("Document ID {} is not found.", docID);
			action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		return document;
	}

	protected final boolean ownObject(String owner, String principal) throws WebOSBOException {
		// Exact, case-sensitive string comparison.
		return owner.equals(principal);
	}

	protected abstract WebDataService biz(FolderDocument folder, ObjectDocument object, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException;

	/**
	 * The folder must be loaded first because loadDocument needs its uuid. loadDocument runs, and
	 * may throw, before biz is entered.
	 */
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		FolderDocument folder = loadFolder(action, param);
		logger.debug("do business of this document..");
		return biz(folder, loadDocument(folder, action, param), action, param);
	}
}
