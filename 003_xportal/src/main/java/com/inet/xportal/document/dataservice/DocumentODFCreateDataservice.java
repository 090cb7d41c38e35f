/*
 * Prepares a stored document for ODF editing on docx/odfcreate, running inside a transaction for
 * firm users. It checks the docID parameter and loads the document. It converts the document
 * through the inherited change2Editable only when the document is neither flagged editable nor of
 * an editable mimetype, and it returns the loaded document either way.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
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

@Named("docxodfcreate")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/odfcreate", inherit = true, transaction = true, result = "json-xstream")
public class DocumentODFCreateDataservice extends AbstractDocumentDataservice {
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
        // A null load means there is no such document, which ends in a DOC_NOT_FOUND violation and
        // a WebOSBOException.
        ObjectDocument doc = getDocXBO().load(docid);
        if (doc == null) {
            logger.error("Document {} is not found", docid);
            action.getViolation().add(new ViolationDTO("DOC_ID",
                    "DOC_ID", 1, "DOC_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Both conditions must hold before a conversion happens. A document with isEditable true,
        // or one whose mimetype editableMimetype accepts, is returned as loaded; for example, a
        // non-editable document of an accepted mimetype is not converted.
        if (!doc.isEditable() && !DocumentUtils.editableMimetype(doc.getMimetype())) {
            change2Editable(doc, action);
        }
        return new ObjectWebDataservice(doc);
    }
}
