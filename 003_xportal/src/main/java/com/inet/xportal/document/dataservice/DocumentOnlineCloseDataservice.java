/*
 * Online-edit service for docx/online/close. It never asks for a new edit session and answers with
 * the JSON-wrapped result of the inherited closeAction for the document, its online state and the
 * user.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.model.FileOnlineState;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Close a document for online editing
 * 
 *
 */
@Named("docxonlineclose")
@XPortalDataService(roles = "$firm_user", description = "Document online service")
@XPortalPageRequest(uri = "docx/online/close", inherit = true, result = "json-xstream")
public class DocumentOnlineCloseDataservice extends DocumentOnlineAbstraction {
	/**
	 * Always returns false, so this service never requests a new edit session.
	 */
	@Override
	protected boolean sessionCreate(final ObjectDocument doc, final String user, AbstractBaseAction action, final Map<String, Object> params) {
		return false;
	}

	/**
	 * Wraps whatever closeAction returns in an ObjectWebDataservice, so the JSON result carries it
	 * unchanged.
	 */
	@Override
	protected WebDataService service(final ObjectDocument doc, final FileOnlineState online, final String user, AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
		return new ObjectWebDataservice(closeAction(doc, online, user, action, params));
	}
}
