package com.inet.xportal.document.dataservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.document.data.ImageItem;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.pdf.JPDFPageCount;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.security.config.ClientOauthConfig;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.OauthProfileUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.pac4j.core.config.Config;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.engine.SecurityLogic;
import org.pac4j.core.http.adapter.J2ENopHttpActionAdapter;
import org.pac4j.core.profile.CommonProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract dataservice for documents (save, update, delete.....)
 * 
 *
 */
public abstract class AbstractDocumentDataservice extends DocumentBaseDataservice<ObjectDocument> {
	/**
	 * Hides the same-named logger of DocumentBaseDataservice; code in this class and in subclasses
	 * without their own logger logs under this class.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(AbstractDocumentDataservice.class);

	/**
	 * Get profile for oauth client with parameter for authentication
	 * 
	 * <pre>
	 * ex. "http://host.example:8080/console/....&Facebook=id=testsdf,secret=xxx"
	 * </pre>
	 * 
	 * @param params
	 *            the parametes
	 * @param clientName
	 *            name of client
	 * @param securityLogic
	 *            {@link SecurityLogic} for authentication
	 * @param context
	 *            {@link WebContext} to pass to securityLogic
	 * @param action
	 *            not used
	 * @param secureParam
	 *            not used
	 * @return
	 * @throws WebOSBOException
	 */
	@SuppressWarnings({ "unchecked" })
	protected final CommonProfile authentication(final Map<String, String[]> params, final String clientName, final SecurityLogic<Object, J2EContext> securityLogic, final J2EContext context, final AbstractBaseAction action, final Map<String, Object> secureParam)
			throws WebOSBOException {
		// The client name is also the parameter key. Only the first two values reach
		// ClientOauthConfig, and any further values are ignored.
		String[] macConf = params.get(clientName);
		final List<String> paramList;
		// A missing parameter or one with fewer than two values is rejected before any config is
		// built.
		if (macConf != null && macConf.length >= 2) {
			paramList = Arrays.asList(macConf);
		} else {
			logger.warn("oauthClient is not setup with parameter");
			throw new WebOSBOException("oauthClient is not setup with parameter");
		}
		Config config = new ClientOauthConfig().getConfig(clientName, paramList.get(0), paramList.get(1));
		if (config == null) {
			logger.warn("oauthClient is not setup with parameter");
			throw new WebOSBOException("oauthClient is not setup with parameter");
		}
		// The callback builds the profile from the context, and the result is cast; a null result
		// passes through as null.
		Object obj = securityLogic.perform(context, config, (ctx, profiles, parameters) -> OauthProfileUtil.profileBuilder(context), J2ENopHttpActionAdapter.INSTANCE, clientName, null, null, false, new Object[0]);
		return (CommonProfile) obj;
	}

	@Override
	protected String getOwner() {
		return SecurityUtil.getPrincipal();
	}

	@Override
	protected void securityViewCheck(final ObjectDocument doc, final String owner) throws WebOSBOException {
		DocumentUtils.securityViewCheck(doc, owner);
	}

	/**
	 * Update document
	 * 
	 * @param action
	 *            dataservice
	 * @param docId
	 *            id of document
	 * @return
	 * @throws WebOSBOException
	 */
	protected final ObjectDocument updateDocument(final FileUploadAction action, final String docId) throws WebOSBOException {
		ObjectDocument doc = getDocXBO().load(docId);
		return updateDocument(action, doc);
	}

	/**
	 * Update Document
	 * 
	 * @param action
	 *            dataservice
	 * @param doc
	 *            document to update
	 * @return
	 * @throws WebOSBOException
	 */
	protected final ObjectDocument updateDocument(final FileUploadAction action, ObjectDocument doc) throws WebOSBOException {
		// The file check comes before the document check, so a request missing both reports only
		// FILE_ID_MISSED.
		if (CollectionUtils.isEmpty(action.getFileUpload())) {
			logger.error("File is required");
			action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		if (doc == null) {
			logger.error("Document is not found");
			action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID_NOTFOUND", 1, "FILE_ID_NOTFOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// Only the first uploaded file is used; any further uploads are ignored.
		return updateDocument(action, doc, action.getFileUpload().get(0));

	}

	/**
	 * update document
	 * 
	 * @param action
	 * @param doc
	 * @param f
	 * @return
	 * @throws WebOSBOException
	 */
	protected final ObjectDocument updateDocument(final AbstractBaseAction action, ObjectDocument doc, File f) throws WebOSBOException {
		// save
		final String owner = getOwner();
		// The modify check runs before update, so if it throws, the stored content is left
		// untouched.
		DocumentUtils.securityModifyCheck(doc, owner);
		// Only the uuid of doc is passed on, and doc itself is returned as given.
		getDocXBO().update(doc.getUuid(), f);
		return doc;
	}

	/**
	 * delete document
	 * 
	 * @param docId
	 * @return
	 * @throws WebOSBOException
	 */
	protected final ObjectDocument deleteDocument(String docId) throws WebOSBOException {
		// An unknown id is not an error: nothing is removed and null is returned.
		ObjectDocument doc = getDocXBO().load(docId);
		if (doc != null) {
			DocumentUtils.securityDeleteCheck(doc, getOwner());
			getDocXBO().remove(doc);
		}
		return doc;
	}

	/**
	 * Create a document object and save to gridfs
	 * 
	 * @param action
	 * @param id
	 *            as referenceID of document
	 * @return
	 */
	protected final ObjectDocument saveDocument(final FileUploadAction action, final int idx, final String id, final String folder) throws WebOSBOException {
		// idx must be a valid upload index, otherwise List.get throws IndexOutOfBoundsException.
		final File file = action.getFileUpload().get(idx);
		String mimetype = action.getFileType(idx);
		String filename = action.getFileName(idx);
		if (!StringUtils.hasLength(filename)) {
			filename = file.getName();
		}
		// check extension by filename to define mimetype
		String extension = FileUtils.getExtension(filename);
		// A filename with an extension triggers a lookup that replaces the client-supplied type.
		// Without an extension, the client type stays as it was.
		if (StringUtils.hasLength(extension)) {
			mimetype = MimeTypeUtil.getMimeTypeByExtention(extension);
			if (!StringUtils.hasLength(mimetype)) { // check has mimetype by
				// upload
				mimetype = action.getFileType(idx);
			}
		}
		return saveDocument(file, mimetype, filename, id, folder);
	}

	/**
	 * Create a document object and save to gridfs
	 * 
	 * @param referenceId
	 * @return
	 */
	protected final ObjectDocument saveDocument(final File file, final String mimetype, final String filename, final String referenceId, final String folder) throws WebOSBOException {
		logger.debug("File {} with mimetype {}", filename, mimetype);
		ObjectDocument doc = new ObjectDocument();
		doc.setCreated(System.currentTimeMillis());
		doc.setFile(filename);
		doc.setMimetype(mimetype);
		// The length is narrowed to int, so a file longer than 2147483647 bytes does not fit and
		// wraps.
		doc.setSize((int) file.length());
		doc.setViewType(0);
		doc.setFolder(folder);
		doc.setReferenceID(referenceId);
		// Anonymous uploads leave the owner unset.
		if (SecurityUtil.isAuthenticated()) {
			doc.setOwner(SecurityUtil.getPrincipal());
		}

		// save
		saveDocument(file, doc);
		return doc;
	}

	/**
	 * Save document
	 * 
	 * @param file
	 * @param doc
	 * @return
	 */
	protected final void saveDocument(File file, final ObjectDocument doc) throws WebOSBOException {
		// An empty referenceID falls back to the stored file name before the document is added.
		if (!StringUtils.hasLength(doc.getReferenceID())) {
			doc.setReferenceID(doc.getFile());
		}
		try {
			getDocXBO().add(file, doc);
		} catch (Throwable t) {
			logger.error("File save fail. {}", t);
			throw new WebOSBOException("Couldn't save document.", t);
		}
	}

	/**
	 * The page images of the document, one ImageItem per page of its PDF (the document itself, or
	 * its converted PDF); none while it is not converted.
	 */
	protected final List<ImageItem> imageView(final AbstractBaseAction action, final String docId) throws WebOSBOException {
		final ObjectDocument doc = getDocXBO().load(docId);
		if (doc == null) {
			logger.error("Document {} is not found", docId);
			action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_ID_NOTFOUND"));
			throw new WebOSBOException("Bad request!");
		}
		securityViewCheck(doc, getOwner());
		final List<ImageItem> items = new ArrayList<>();
		final File file = new File(action.getUploadSaveDir(), doc.getUuid() + "-" + UUID.randomUUID() + ".pdf");
		try {
			if (DocumentUtils.isPDF(doc.getMimetype(), doc.getFile())) {
				getDocXBO().getLast(doc, file);
			} else {
				getDocXBO().convertFile(doc.getUuid(), file);
			}
			final int pages = file.exists() && file.length() > 0 ? new JPDFPageCount(file.getAbsolutePath()).getPageCount() : 0;
			for (int idx = 0; idx < pages; idx++) {
				items.add(new ImageItem(doc.getFolder(), doc.getUuid(), idx));
			}
		} finally {
			file.delete();
		}
		return items;
	}
}
