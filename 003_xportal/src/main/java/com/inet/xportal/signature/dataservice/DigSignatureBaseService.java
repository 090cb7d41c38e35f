/*
 * Verifies the digital signatures of a stored document's latest PDF content and returns the
 * verifier's JSON result. service asks the subclass for the document through loadDocument.
 * verifyDigSignature then validates it, copies the latest file content from getDocXBO into memory
 * and hands the bytes to PDFSignatureVerifier.
 */
package com.inet.xportal.signature.dataservice;

import com.inet.xportal.document.dataservice.AbstractDocumentDataservice;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.protocol.signature.verify.PDFSignatureVerifier;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.pdfbox.io.IOUtils;

public abstract class DigSignatureBaseService extends AbstractDocumentDataservice {
    

    protected abstract ObjectDocument loadDocument(final AbstractBaseAction baseAction, final Map<String, Object> context);

    
    protected JSONObject verifyDigSignature(final AbstractBaseAction baseAction, final ObjectDocument document) {

        ByteArrayOutputStream out = null;
        try {

            /* ObjectDocument */
            if (document == null) {

                baseAction.getViolation().add(new ViolationDTO("DOCUMENT", "DOCUMENT", 1, "DOCUMENT_NOT_FOUND"));
                throw new  WebOSBOException("Bad request!");
            }


            /* PDF file */
            if (!document.getFile().toLowerCase().endsWith("pdf")) {

                // Reached when the stored file name does not end in pdf, compared
                // case-insensitively; no content has been read at this point.
                logger.error("File ext is not pdf");
                baseAction.getViolation().add(new ViolationDTO("DOCUMENT", "DOCUMENT", 1, "DOCUMENT_IS_NOT_PDF"));
                throw new  WebOSBOException("Bad request!");
            }
            
            out = new ByteArrayOutputStream();
            // getLast writes the newest stored content of the document into the buffer, so the
            // whole file is held in memory for the verifier.
            getDocXBO().getLast(document, out);

            PDFSignatureVerifier verifier = new PDFSignatureVerifier(out.toByteArray());
            
            return verifier.verifySignatures();

        } finally  {

            // Runs whether verification succeeded or threw, and tolerates out still being null
            // when an earlier check failed.
            IOUtils.closeQuietly(out);
        }
    }


    @Override
    protected final WebDataService service(final AbstractBaseAction baseAction, final Map<String, Object> context) throws WebOSBOException {

        final ObjectDocument document = loadDocument(baseAction, context);
        
        JSONObject object = verifyDigSignature(baseAction, document);
        
        return new ObjectWebDataservice(object);
    }

}
