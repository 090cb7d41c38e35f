/*
 * Endpoint registered as digital_signature_verify on the digital/signature/verify URI for users
 * with the $firm_user role. It resolves a document from the docID request parameter through the
 * injected ObjectDocumentBO. Verification and the JSON response are left to the inherited service
 * method. The same injected bean serves both the lookup here and the content read in the base
 * class.
 */
package com.inet.xportal.signature.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("digital_signature_verify")
@XPortalDataService(roles = "$firm_user", description = "Verify pdf digital signature")
@XPortalPageRequest(uri = "digital/signature/verify", inherit = true, result = "json-xstream")
public class DigSignatureVerifyService extends DigSignatureBaseService {


    /** Logger  */
    private static final Logger                     logger          = LoggerFactory.getLogger(DigSignatureVerifyService.class);


    /**
     * Filled by the container; getDocXBO exposes it to the base class, so it must be set before
     * any request is served.
     */
    @Inject
    private ObjectDocumentBO                        docxBO;


    /**
     * @return the docxBO
     */
    @Override
    protected AbstractionDocumentBO getDocXBO() {
        return docxBO;
    }


    @Override
    protected ObjectDocument loadDocument(final AbstractBaseAction baseAction, final Map<String, Object> context) {

        // A missing or empty docID records DOC_ID_MISSED and aborts the request; otherwise the id
        // goes straight to load, and a null result is reported by the base class as
        // DOCUMENT_NOT_FOUND.
        final String docId = XParamUtils.getString("docID", context);
        if (!StringUtils.hasLength(docId)) {

            logger.error("DocID is required.");
            baseAction.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_ID_MISSED"));
            throw new  WebOSBOException("Bad request!");
        }


        return getDocXBO().load(docId);
    }

}
