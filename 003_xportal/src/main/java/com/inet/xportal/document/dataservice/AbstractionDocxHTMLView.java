/*
 * Renders a stored DOCX or ODT document as HTML, written straight to the servlet response. service
 * loads the document named by the docID config value, runs the view security check, copies its
 * bytes into a temporary file, and hands that file to the Apache POI or ODF Toolkit converter.
 * Images found during conversion go into pictureBO under a folder equal to the document UUID, and
 * the HTML points at them through an imageview URL carrying that folder. For any other extension
 * nothing is written and only the wrapper is returned.
 */
package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.HTMLPictureBO;
import com.inet.xportal.document.converter.DOMFileImageExtractor;
import com.inet.xportal.document.converter.DOMHTMLURIResolver;
import com.inet.xportal.document.converter.POIFileImageExtractor;
import com.inet.xportal.document.converter.POIHTMLURIResolver;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLConverter;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.shiro.util.StringUtils;
import org.odftoolkit.odfdom.doc.OdfTextDocument;

/**
 * Abstraction for viewing DOCX/ODT documents as HTML. Images are extracted
 * from a document but are saved in DB.
 *
 */
public abstract class AbstractionDocxHTMLView extends AbstractDocumentDataservice {

    /**
     * Receives the images the extractors store, and is the store that the extractors purge.
     */
    @Inject
    private HTMLPictureBO pictureBO;

    /**
     * Each failure adds a violation to the action and then throws, so callers only ever get a
     * loaded, permitted document.
     */
    protected ObjectDocument loadDocx(AbstractBaseAction action, Map<String, Object> configs) throws WebOSBOException {

        if (getDocXBO() == null) {
            logger.error("The document BO is required.");
            action.getViolation().add(new ViolationDTO("DOC_FACTORY", "DOC_FACTORY", 1, "DOC_FACTORY_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        String docId = XParamUtils.getString("docID", configs);
        if (!StringUtils.hasLength(docId)) {
            logger.error("The docID are required.");
            action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        ObjectDocument document = getDocXBO().load(docId);
        if (document == null) {
            logger.error("Document {} is not found", docId);
            action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID_NOTFOUND", 1, "DOC_ID_NOTFOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Runs after a successful load, so an override of securityViewCheck never sees null.
        securityViewCheck(document, getOwner());

        return document;
    }

    /**
     * Copies the stored bytes for the document's UUID into the given file; the BO check repeats
     * because this method can be called on its own.
     */
    protected void loadFile(ObjectDocument docx, File file, AbstractBaseAction action, Map<String, Object> configs) throws WebOSBOException {
        if (getDocXBO() == null) {
            logger.error("The document BO is required.");
            action.getViolation().add(new ViolationDTO("DOC_FACTORY", "DOC_FACTORY", 1, "DOC_FACTORY_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        getDocXBO().loadFile(docx.getUuid(), file);
    }

    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> configs) throws WebOSBOException {

        ObjectDocument docx = loadDocx(action, configs);

        // The branch is chosen from the stored MIME type, not the file name.
        String ext = MimeTypeUtil.getExtentionByMimeType(docx.getMimetype());

        if ("docx".equalsIgnoreCase(ext)) {

            // Temp file
            FileInputStream in = null;
            // Naming the temp file by UUID keeps concurrent conversions of different documents
            // apart.
            File file = new File(action.getUploadSaveDir(), docx.getUuid() + ".docx");

            try {

                loadFile(docx, file, action, configs);
                logger.debug("File {} with size {} is loaded.", file.getAbsolutePath(), file.length());
                in = new FileInputStream(file);
                XWPFDocument document = new XWPFDocument(in);
                XHTMLOptions options = XHTMLOptions.create();

                options.setIgnoreStylesIfUnused(true);
                options.setOmitHeaderFooterPages(true);
                options.setExtractor(new POIFileImageExtractor(pictureBO, docx.getUuid()));
                // The resolver appends "&name=" and the image name, so an image becomes whatever
                // action2Uri returns for docx/html/imageview, followed by
                // "?folder=<uuid>&name=image1.png".
                options.URIResolver(new POIHTMLURIResolver(action.action2Uri("docx/" + "html" + "/imageview") + "?" + "folder" + "=" + docx.getUuid()));
                // The HTML goes directly to the response stream, so output may already have been
                // sent when a later failure throws.
                XHTMLConverter.getInstance().convert(document, action.getHttpServletResponse().getOutputStream(), options);

            } catch (Throwable exc) {
                logger.error("File is bad format. {}", exc);
                action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_BAD_FORMAT"));
                throw new WebOSBOException("Bad request!");
            } finally {

                IOUtils.closeQuietly(in);
                // The temp file is deleted on success and on failure.
                if (file.exists() && file.length() > 0) {
                    file.delete();
                }
            }
        } else if ("odt".equalsIgnoreCase(ext)) {

            // Temp file
            FileInputStream in = null;
            // Declared outside the try so the finally block can close it.
            OdfTextDocument document = null;
            File file = new File(action.getUploadSaveDir(), docx.getUuid() + ".odt");

            try {

                loadFile(docx, file, action, configs);
                in = new FileInputStream(file);
                document = OdfTextDocument.loadDocument(in);
                org.odftoolkit.odfdom.converter.xhtml.XHTMLOptions options = org.odftoolkit.odfdom.converter.xhtml.XHTMLOptions.create();

                options.setExtractor(new DOMFileImageExtractor(pictureBO, docx.getUuid()));
                options.URIResolver(new DOMHTMLURIResolver(action.action2Uri("docx/" + "html" + "/imageview") + "?" + "folder" + "=" + docx.getUuid()));
                org.odftoolkit.odfdom.converter.xhtml.XHTMLConverter.getInstance().convert(document, action.getHttpServletResponse().getOutputStream(), options);

            } catch (Throwable exc) {
                logger.error("File is bad format. {}", exc);
                action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_BAD_FORMAT"));
                throw new WebOSBOException("Bad request!");
            } finally {

                IOUtils.closeQuietly(in);
                if (document != null) {
                    document.close();
                }
                if (file.exists() && file.length() > 0) {
                    file.delete();
                }
            }
        }

        // The same wrapper is returned whether or not a converter ran.
        return new ObjectWebDataservice(docx);
    }

}
