/*
 * Reports the conversion state of one stored document as a JSON value. service requires a docID
 * and loads the document through the injected business object. It then picks the answer: IMAGE for
 * image formats, CONVERTED for files that are already PDF, and otherwise whatever verifyConvert
 * returns for that document.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.common.utils.ODFUtil;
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
 * Dataservice
 * This class checks the conversion state of a document (image, PDF or converted)
 */
@Named("docxverification")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "docx/verification", inherit = true, result = "json-xstream")
public class DocumentVerificationDataservice extends AbstractDocumentDataservice {

    private static final Logger logger = LoggerFactory.getLogger(DocumentVerificationDataservice.class);

    @Inject
    private ObjectDocumentBO docxBO;

    /**
     * @see com.inet.xportal.document.dataservice.AbstractDocumentDataservice#getDocXBO()
     */
    @Override
    protected AbstractionDocumentBO getDocXBO() {
        return docxBO;
    }

    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vDTO)
            throws WebOSBOException {

        String docId = XParamUtils.getString("docID", vDTO);
        // A missing or empty docID is rejected before any lookup, with FILE_ID_MISSED recorded on
        // the action.
        if (!StringUtils.hasLength(docId)) {
            action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_ID_MISSED"));
            logger.error("File is required.");
            throw new WebOSBOException("Bad request!");
        }

        ObjectDocument oDoc = getDocXBO().load(docId);
        // An unknown id adds DOC_NOT_FOUND to the violations and fails the request instead of
        // returning a state.
        if (oDoc == null) {

            logger.error("Document {} is not found", docId);
            action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");

        }

        // The image check comes first, so a file matching both tests reports IMAGE; only documents
        // that are neither image nor PDF reach verifyConvert.
        if (imageFormat(action, oDoc)) {
            return new ObjectWebDataservice("IMAGE");
        } else if (ODFUtil.isPDF(oDoc.getMimetype(), oDoc.getFile())) {
            return new ObjectWebDataservice("CONVERTED");
        }

        // Only here is the business object asked about conversion; its result is wrapped
        // unchanged.
        return new ObjectWebDataservice(getDocXBO().verifyConvert(oDoc));
    }
}
