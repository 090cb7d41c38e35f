/*
 * Web data service bound to the docx/delete request. It reads docID from the parameters and
 * rejects an empty id with a violation and an exception. Otherwise it calls the inherited
 * deleteDocument, which loads the document, checks the caller's delete right and removes it. The
 * result is returned as JSON; when no document matches, an empty ObjectDocument is returned in
 * place of null.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delete a complete document and contents
 * 
 * <pre>
 * FormParams
 * 	docID -> id of document to delete
 * 
 * Result: json
 * 	the deleted document, or an empty document if none was found
 * </pre>
 * 
 *
 */
@Named("docxdelete")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/delete", inherit = true, transaction = true, result = "json-xstream")
public class DocumentDeleteDataservice extends AbstractDocumentDataservice {
	/**
	 * Shadows the inherited logger so that entries from this class are tagged with its own name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DocumentDeleteDataservice.class);

	/**
	 * Injected document store returned by getDocXBO; every load and removal in the inherited
	 * methods goes through it.
	 */
	@Inject
	private ObjectDocumentBO docxBO;

	@Override
	protected AbstractionDocumentBO getDocXBO() {
		return docxBO;
	}

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		final String docId = XParamUtils.getString("docID", params);
		// hasLength treats both null and the empty string as a missing id.
		if (!StringUtils.hasLength(docId)) {
			action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_ID_MISSED"));
			logger.error("File is required.");
			throw new WebOSBOException("Bad request!");
		}

		final ObjectDocument ret = deleteDocument(docId);
		// Wrapping a new ObjectDocument keeps the JSON result non-null when the id is unknown.
		return new ObjectWebDataservice(ret == null ? new ObjectDocument() : ret);
	}

}
