/*
 * Serves a stored document through the shared PDF conversion base, wired to the injected document
 * business object and a cached stream result. The base class gets the document through getDocID
 * and the file store through getFileBO. The override here runs the view-permission check for the
 * current principal before the document is handed back, so conversion goes on only after that
 * check.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.nosql.web.dataservice.Convert2PDFAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Serves a document converted to PDF, after checking the view permission.
 */
@Named("docxpdfconvert")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/pdfconvert", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class DocumentPDFConvertDataservice extends Convert2PDFAbstraction<ObjectDocument> {

    @Inject
    private ObjectDocumentBO docxBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractionDocumentBO getFileBO() {
        return docxBO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ObjectDocument getDocID(AbstractBaseAction action, Map<String, Object> requestParams) {
        // Resolves the document from the request the same way the base class does; the check below
        // then applies to whatever it returned.
        ObjectDocument doc = super.getDocID(action, requestParams);
        DocumentUtils.securityViewCheck(doc, SecurityUtil.getPrincipal());
        return doc;
    }
}
