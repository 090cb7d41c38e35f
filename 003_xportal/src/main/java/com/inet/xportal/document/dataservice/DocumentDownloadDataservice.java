/*
 * Web data service for docx/download that streams a stored document through the file download
 * action. It first checks that docID is present, then hands the request to the inherited
 * downloadOrViewDocument, which reads the view parameter. The values inline, html5 and pdf stream
 * an image, a PDF or the converted PDF for display. Any other value, or no value, sends the
 * original file as a download.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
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

/**
 * Download a document as file
 * 
 * <pre>
 * FormParams
 * 	docID -> id of document to download
 *  view -> inline|html5|pdf
 * </pre>
 * 
 *
 */
@Named("docxdownload")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/download", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class DocumentDownloadDataservice extends AbstractDocumentDataservice {
	/**
	 * Store used by every inherited load and stream call through getDocXBO.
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
		if (!StringUtils.hasLength(docId)) {
			logger.error("The docID are required.");
			action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The cast relies on the page request annotation naming FileDownloadAction as the action
		// class.
		return new ObjectWebDataservice(downloadOrViewDocument((FileDownloadAction) action, docId, params));
	}

}
