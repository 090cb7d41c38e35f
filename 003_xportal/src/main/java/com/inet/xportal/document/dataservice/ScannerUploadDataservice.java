/*
 * Saves scanned pages as a PDF document, either adding to an existing document or creating a new
 * one. service fills in folder and reference with unique tokens when they are empty.
 * ScannerFileUpdate then loads the latest PDF of the given docID if there is one and lets
 * ScannerUtils write the combined PDF to a temporary file. It stores that file through the
 * inherited updateDocument or saveDocument. Both temporary files are removed in the finally block
 * on every path out of the main try.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.bo.ObjectDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.ScannerUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dataservice
 * This class is for save files on nosql storage
 */
@Named("scannerupload")
@XPortalDataService(roles = "$firm_user", description = "Document service")
@XPortalPageRequest(uri = "scanner/upload", inherit = true, xssLevel = -1, transaction = true, result = "json-xstream")
public class ScannerUploadDataservice extends AbstractDocumentDataservice {

    private static final Logger logger = LoggerFactory.getLogger(ScannerUploadDataservice.class);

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

        final String folder = XParamUtils.getString("folder", vDTO);
        final String reference;

        String xfolder = folder;
        if (!StringUtils.hasLength(xfolder)) {
            xfolder = StringUUID.uniqueToken();
        }

        reference = XParamUtils.getString("reference", vDTO);
        String xreference = reference;
        if (!StringUtils.hasLength(xreference)) {
            xreference = StringUUID.uniqueToken();
        }

        return new ObjectWebDataservice(ScannerFileUpdate(action, xfolder, xreference, vDTO));
    }

    private ObjectDocument ScannerFileUpdate(AbstractBaseAction action, String folder, String reference, Map<String, Object> vDto) {

        // Both temporary files get unique token names in the upload directory, so two requests do
        // not share a file.
        File output = new File(action.getUploadSaveDir(), StringUUID.uniqueToken() + ".tmp");
        PDDocument doc = null;
        File inputFile = new File(action.getUploadSaveDir(), StringUUID.uniqueToken() + ".pdf");
        String uuid = XParamUtils.getString("docID", vDto);
        ObjectDocument oDoc = null;
        if (StringUtils.hasLength(uuid)) {
            try {
                // The loaded PDF is used only when a document came back and inputFile exists with
                // content; otherwise doc stays null and a blank PDF is started below.
                oDoc = getDocXBO().getLast(uuid, inputFile);
                if (oDoc != null && inputFile.exists() && inputFile.length() > 0) {
                    doc = PDDocument.load(inputFile);
                    logger.debug("PDF Document is loaded.");
                }
            } catch (Throwable ex) {
                // Clearing uuid and oDoc after a failure makes the later branch save a new
                // document instead of updating one that could not be read.
                uuid = "";
                oDoc = null;
                logger.warn("Document is not open yet!", ex);
            }
        }

        if (doc == null) {
            doc = new PDDocument();
        }

        try {
            ScannerUtils.ScannerFileUpdate(output, doc, action, "", vDto);

            // Closing here and nulling doc keeps the finally block from closing it a second time;
            // the file written to output is what gets stored.
            doc.close();
            doc = null;

            if (output.exists() && output.length() > 0) {
                logger.debug("PDF lenght : {}", output.length());

                // Updating needs both a docID and a loaded document; if either is missing, a new
                // document is saved instead.
                if (StringUtils.hasLength(uuid) && oDoc != null) {
                    return updateDocument(action, oDoc, output);
                } else {
                    Calendar cal = Calendar.getInstance();
                    // The name is day-month-year followed by the current epoch milliseconds;
                    // Calendar.MONTH is zero-based, hence the +1.
                    final String name = String.format("%d-%d-%d-%d-file.pdf", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR),
                            cal.getTimeInMillis());
                    logger.debug("Document is saving...");
                    return saveDocument(output, "application/pdf", name, reference, folder);
                }
            } else {
                logger.debug("Document is empty!");
            }
        } catch (Throwable ex) {
            logger.warn("Scanner content save fail.", ex);
            throw new WebOSBOException("Scanner content save fail.", ex);
        } finally {
            if (output.exists()) {
                output.delete();
            }
            if (inputFile.exists()) {
                inputFile.delete();
            }
            if (doc != null) {
                try {
                    doc.close();
                } catch (Throwable ex) {
                    logger.warn("PDF document closed fail.", ex);
                }
            }
        }

        // Reached only when the scanner step produced no output or an empty file; an empty
        // ObjectDocument is returned rather than an error.
        return new ObjectDocument();
    }
}
