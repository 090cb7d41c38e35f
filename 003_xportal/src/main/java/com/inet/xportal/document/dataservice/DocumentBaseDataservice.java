package com.inet.xportal.document.dataservice;

import com.inet.xportal.common.utils.ODFUtil;
import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.IStreamRead;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base Dataservice for document
 * 
 *
 */
public abstract class DocumentBaseDataservice<T extends ObjectDocument> extends DataServiceMarker {
	protected static final Logger logger = LoggerFactory.getLogger(DocumentBaseDataservice.class);

	/**
	 * The base class names no owner; AbstractDocumentDataservice overrides this with
	 * SecurityUtil.getPrincipal().
	 */
	protected String getOwner() {
		return "";
	}

	/**
	 * The base class checks nothing. Every download and view path calls this method, so a subclass
	 * must override it to restrict access.
	 */
	protected void securityViewCheck(final T doc, final String owner) throws WebOSBOException {

	}

	abstract protected AbstractionConvertBO<T> getDocXBO();

	protected final boolean imageFormat(final AbstractBaseAction action, final T doc) throws WebOSBOException {
		return ODFUtil.isImage(doc.getMimetype());
	}

	/**
	 * Return file as a dataservice if no download or
	 * send download to response object of action
	 * 
	 * @param action
	 *            for download
	 * @param docId
	 *            id of document
	 * @param file
	 *            not used
	 * @param params
	 *            from url or body
	 * @return WebDataService
	 */
	protected final Object downloadOrViewDocument(final FileDownloadAction action, final String docId, File file, final Map<String, Object> params) throws WebOSBOException {
		// The file argument is ignored; this behaves exactly like the three-argument form.
		return downloadOrViewDocument(action, docId, params);
	}

	/**
	 * Return file as a dataservice if no download or
	 * send download to response object of action
	 * 
	 * @param action
	 *            for download
	 * @param docId
	 *            id of document
	 * @param params
	 *            from url or body
	 * @return WebDataService
	 */
	protected final Object downloadOrViewDocument(final FileDownloadAction action, final String docId, final Map<String, Object> params) throws WebOSBOException {
		// extra param for download
		String mode = XParamUtils.getString("view", params);
		logger.debug("Mode of content is {}", mode);
		// Any mode other than inline, html5 or pdf, including no mode at all, falls through to a
		// plain download.
		if (!"inline".equalsIgnoreCase(mode) && !"html5".equalsIgnoreCase(mode) && !"pdf".equalsIgnoreCase(mode)) {
			return downloadDocument(action, docId);
		}
		final ObjectDocument docInf = getDocXBO().load(docId);
		if (docInf == null) {
			logger.error("Document {} is not found", docId);
			action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// Image or PDF
		if (!imageFormat(action, (T) docInf) && !ODFUtil.isPDF(docInf.getMimetype(), docInf.getFile())) {
			if (!StringUtils.hasLength(docInf.getPdfContentID())) {
				logger.error("Document {} is bad format", docId);
				action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_BAD_FORMAT"));
				throw new WebOSBOException("Bad request!");
			}
			// The loaded object is pointed at the PDF copy so that getLast streams it under a .pdf
			// name; for example, report.docx is served as report.docx.pdf.
			docInf.setGridfsUUID(docInf.getPdfContentID());
			docInf.setMimetype("application/pdf");
			docInf.setFile(docInf.getFile() + ".pdf");
		}
		// action only for download
		securityViewCheck((T) docInf, getOwner());
		// The action pulls the content through the callback, so getLast runs only when the stream
		// is written.
		return action.service(true, docInf.getMimetype(), docInf.getFile(), new IStreamRead() {
			@Override
			public void read(final OutputStream out) {
				getDocXBO().getLast((T) docInf, out);
			}
		});
	}

	/**
	 * Check security roles for this document user
	 * if user have rule to access then copy document content to file
	 * 
	 * @param doc
	 *            to check
	 * @param file
	 *            as output stream
	 * @return Document of id
	 * @throws WebOSBOException
	 */
	protected final T downloadDocument(final File file, final T doc) throws WebOSBOException {
		return downloadDocument(file, doc, false);
	}

	/**
	 * Check security roles for this document user
	 * if user have rule to access then copy document content to file
	 * 
	 * @param doc
	 *            document to check
	 * @param file
	 *            as output stream
	 * @param forceUpdate
	 *            force to update
	 * @return Document of id
	 * @throws WebOSBOException
	 */
	protected final T downloadDocument(final File file, final T doc, final boolean forceUpdate) throws WebOSBOException {
		// action only for download
		securityViewCheck(doc, getOwner());
		// An existing non-empty file is reused unless forceUpdate is set. A missing or empty file
		// is always fetched again, and the view check still runs first.
		if (!forceUpdate && file.exists() && file.length() > 0) {
			// file already has content
			return doc;
		}
		return getDocXBO().getLast(doc, file);
	}

	/**
	 * Return file as a dataservice if no download or
	 * send download to response object of action
	 * 
	 * @param action
	 *            for download
	 * @param docId
	 *            id of document
	 * @return WebDataService
	 */
	protected final Object downloadDocument(final FileDownloadAction action, final String docId) throws WebOSBOException {
		final ObjectDocument docInf = getDocXBO().load(docId);
		if (docInf == null) {
			logger.error("Document {} is not found", docId);
			action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		return downloadDocument(action, (T) docInf);
	}

	/**
	 * Return file as a dataservice if no download or
	 * send download to response object of action
	 * 
	 * @param action
	 *            for download
	 * @param docInf
	 *            document to download
	 * @return WebDataService
	 */
	protected final Object downloadDocument(final FileDownloadAction action, final T docInf) throws WebOSBOException {
		// This is set before the view check, so it takes effect even when the check throws.
		action.setMaxAge(0);
		// action only for download
		securityViewCheck(docInf, getOwner());
		return action.service(false, docInf.getMimetype(), docInf.getFile(), new IStreamRead() {
			@Override
			public void read(final OutputStream out) {
				getDocXBO().getLast(docInf, out);
			}

		});
	}

	/**
	 * Send the converted HTML inline if available, else store the conversion and send the file.
	 */
	protected final T downloadHtml5(final FileDownloadAction action, final T doc, final File file) throws WebOSBOException {
		if (doc != null && file.exists() && file.length() > 0) {
			if (getDocXBO().convertMetaData(doc.getUuid()) != null) {
				action.setFileName(""); // no sent name
				action.inline(); // no content disposition
				file.delete();
				getDocXBO().convertFile(doc.getUuid(), file);
				doc.setMimetype("text/html");
			} else {
				getDocXBO().documentConvert(file, doc);
				action.setFileName(doc.getFile());
				action.setMaxAge(0); // no cache
			}
			action.setContentType(doc.getMimetype());
			try {
				action.setInputStream(new FileInputStream(file));
			} catch (Throwable th) {
				logger.error("The file {} is not found. {}", file.getAbsolutePath(), th);
				action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
		}
		return doc;
	}

	/**
	 * Marks the document editable when its type can be converted, and stores it. (No converter to
	 * an editable format is shown in the code, so only the flag is changed.)
	 */
	protected void change2Editable(final T doc, final AbstractBaseAction action) throws WebOSBOException {
		if (ODFUtil.isAllowPDFConvert(doc.getMimetype(), doc.getFile())) {
			doc.setEditable(true);
			getDocXBO().update(doc.getUuid(), doc);
		}
	}

}
