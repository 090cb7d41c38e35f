/*
 * Streams a stored document as PDF through the shared conversion base, without the cache used by
 * the pdfconvert endpoint. getDocID adds the view-permission check for the current principal to
 * the base lookup. inline decides between showing the file in the browser and sending it as a
 * download.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Serves a document as PDF.
 */
@Named("docxpdfview")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/pdfview", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream" )
public class DocumentPDFViewDataservice extends Convert2PDFAbstraction<ObjectDocument> {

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
        ObjectDocument doc = super.getDocID(action, requestParams);
        // The check runs after the lookup and before the return, so every document this service
        // hands to the base class has gone through it.
        DocumentUtils.securityViewCheck(doc, SecurityUtil.getPrincipal());
        return doc;
    }

    /**
     * Reads the "download" flag from the request parameters.
     */
    protected boolean inline() {
        // Negates the flag: download=true gives false (attachment), while a missing or false flag
        // gives true, so inline display is the default.
        return !XParamUtils.getBoolean("download", action.getRequestParams(), false);
    }
}
