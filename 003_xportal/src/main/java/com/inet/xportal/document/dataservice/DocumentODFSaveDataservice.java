/*
 * Writes uploaded content back into a document on docx/odfsave, in a transaction for firm users.
 * The request runs through FileUploadAction. The service validates docID and loads the document,
 * and calls the inherited updateDocument with the upload action only when the document's mimetype
 * passes editableMimetype. It returns the document in both cases.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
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
 * The action attribute declares FileUploadAction, which the cast before updateDocument relies on.
 */
@Named("docxodfsave")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/odfsave", inherit = true, transaction = true,
                                    action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class DocumentODFSaveDataservice extends AbstractDocumentDataservice {
    @Inject
    private ObjectDocumentBO docxBO;

    @Override
    protected AbstractionDocumentBO getDocXBO() {
        return docxBO;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        String docid = XParamUtils.getString("docID", data);
        if (!StringUtils.hasLength(docid)) {
            action.getViolation().add(new ViolationDTO("DOC_ID",
                    "DOC_ID_MISSED", 1, "DOC_ID_MISSED"));
            logger.error("The docID UUID is required.");
            throw new WebOSBOException("Bad request!");
        }
        // An unknown docID gives DOC_NOT_FOUND and an exception, so updateDocument never receives
        // a null document.
        ObjectDocument doc = getDocXBO().load(docid);
        if (doc == null) {
            logger.error("Document {} is not found", docid);
            action.getViolation().add(new ViolationDTO("DOC_ID",
                    "DOC_ID", 1, "DOC_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // A document whose mimetype is not accepted is returned unchanged with no violation, so
        // the upload is not applied to it and no error is reported.
        if (DocumentUtils.editableMimetype(doc.getMimetype())) {
            updateDocument((FileUploadAction) action, doc);
        }
        return new ObjectWebDataservice(doc);
    }
}
