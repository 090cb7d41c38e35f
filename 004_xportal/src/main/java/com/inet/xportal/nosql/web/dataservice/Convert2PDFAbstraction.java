/*
 * Base for services that send a stored document as a PDF. service loads the document named by
 * docID through the subclass's file BO, asks the BO to convert it and fetches the converted file's
 * id. It then copies the file into a uniquely named temp file and streams it as application/pdf.
 * When no usable PDF exists, the response is an empty FileServerSignal. Subclasses supply only
 * getFileBO, because service is final.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.dataservice.AbstractBinaryDataservice;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.apache.shiro.util.StringUtils;

public abstract class Convert2PDFAbstraction<T extends FileDTO> extends AbstractBinaryDataservice {
	
	/**
	 * Get file Business Object Factory Type
	 */
	protected abstract AbstractBaseFileBO<T> getFileBO();
	
	/**
	 * Loads the document named by the docID parameter
	 * @param action Web Action
	 * @param params Request Parameters
	 * @return Document
	 */
	protected T getDocID(AbstractBaseAction action, Map<String, Object> params) {
		String docID = XParamUtils.getString("docID", params);
		// A missing docID and an unknown document both record a DOC_ID violation before throwing,
		// so the caller gets a reason code with the error.
		if (!StringUtils.hasLength(docID)) {
			logger.error("Document ID is required.");
			action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		T d = getFileBO().load(docID);
		if (d == null) {
			logger.error("Document {} is not found.", docID);
			action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		return d;
	}
	
	/* (non-Javadoc)
	 * @see com.inet.xportal.web.dataservice.AbstractBinaryDataservice#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
	 */
	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		T doc = getDocID(action, params);
		String fname = WebContext.INSTANCE.tmpSystemPath() + "/" + doc.getUuid();
		// A random UUID suffix keeps concurrent requests for the same document from sharing one
		// temp file.
		File f = new File(fname + "-" + UUID.randomUUID().toString() + ".pdf");
		getFileBO().pdfConvert(doc);
		String fid = getFileBO().pdfFieldID(doc);
		// No id, or the CONVERTING marker, means no PDF is ready; nothing is copied and the temp
		// file stays absent.
		if (StringUtils.hasLength(fid) && !"CONVERTING".equals(fid)) {
			getFileBO().loadFSFile(fid, f);
		}
		try {
			// An empty file is handled the same way as a missing one.
			if (f.exists() && f.length() > 0) {
				// The action must be a FileDownloadAction; otherwise the cast throws, the catch
				// logs it and an empty signal is returned.
				return new ObjectWebDataservice(this.service((FileDownloadAction) (Object) action, "application/pdf", doc.getFile() + ".pdf", f));
			}
			logger.warn("File {} is bad format for convert.", doc.getMimetype());
			return new ObjectWebDataservice(new FileServerSignal(""));
		} catch (Throwable th) {
			logger.warn("File convert fail.", th);
		} finally {
			// Runs on every exit path, including the returns above, so the temp file is removed
			// after the download call.
			if (f.exists()) { f.delete(); }
		}
		return new ObjectWebDataservice(new FileServerSignal(""));
	}

}
