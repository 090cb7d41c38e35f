package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstraction for download and convert documents.
 *
 * @param <T>
 */
public abstract class AbstractionConvertDataservice<T extends FileDTO> extends DataServiceMarker {

    protected static final Logger          logger         = LoggerFactory.getLogger(AbstractionConvertDataservice.class);

    private static final String            DOC_ID_PARAM   = "DOC_ID";

    /**
     * Return our implementation BO for DocX objects. The object must be extend
     * AbstractDocumentBO
     * 
     * @return
     */
    protected abstract AbstractionConvertBO<T> getDocXBO();

    /**
     * The owner of a document. Empty by default, subclasses may override.
     * 
     * @return the owner
     */
    protected String getOwner() {
        return "";
    }

    /**
     * Method for check rights of document
     * 
     * @param doc
     * @param owner
     * @throws WebOSBOException
     */
    protected void securityViewCheck(T doc, String owner) throws WebOSBOException {
        // The methods for override
    }

    /**
     * Can document are converted
     * 
     * @param docId
     * @return
     * @throws WebOSBOException
     */
    protected final boolean convertAllowed(AbstractBaseAction action, String docId) throws WebOSBOException {
        logger.debug("Document {} is loading", docId);
        T document = getDocXBO().load(docId);
        return convertAllowed(action, document);
    }

    /**
     * Can document are converted
     * 
     * @param document
     * @return
     * @throws WebOSBOException
     */
    protected final boolean convertAllowed(AbstractBaseAction action, T document) throws WebOSBOException {

        if (!ConfigureLoader.INSTANCE.ini().isConvertEngine()) {
            return false;
        }
        if (document == null) {
            logger.error("Document is not found.");
            action.getViolation().add(new ViolationDTO(DOC_ID_PARAM, DOC_ID_PARAM, 1, "DOC_ID_NOTFOUND"));
            throw new WebOSBOException("Bad request!");
        }
        securityViewCheck(document, getOwner());
        return DocumentUtils.isPDF(document.getMimetype(), document.getFile()) || DocumentUtils.isAllowPDFConvert(document.getMimetype(), document.getFile());
    }
    
    protected final boolean imageFormat(AbstractBaseAction action, T document) throws WebOSBOException {
        return DocumentUtils.isImage(document.getMimetype());
    }

    /**
     * The document is converted or not
     * 
     * @param docId
     * @return -1 - no convert; 0 - no, but now start. 1 - yes
     * @throws WebOSBOException
     */
    protected final int documentConverted(AbstractBaseAction action, String docId) throws WebOSBOException {
        T document = getDocXBO().load(docId);
        return documentConverted(action, document);
    }

    /**
     * The document is converted or not
     * 
     * @param document
     * @return -1 - no convert; 0 - no, but now start. 1 - yes
     * @throws WebOSBOException
     */
    protected final int documentConverted(AbstractBaseAction action, T document) throws WebOSBOException {

        if (!ConfigureLoader.INSTANCE.ini().isConvertEngine()) {
            return -1;
        }

        if (document == null) {
            logger.error("Document is not found.");
            action.getViolation().add(new ViolationDTO(DOC_ID_PARAM, DOC_ID_PARAM, 1, "DOC_ID_NOTFOUND"));
            throw new WebOSBOException("Bad request!");
        }

        securityViewCheck(document, getOwner());

        if (!DocumentUtils.isPDF(document.getMimetype(), document.getFile()) && !DocumentUtils.isAllowPDFConvert(document.getMimetype(), document.getFile())) {
            return -1;
        }
        if (getDocXBO().convertMetaData(document.getUuid()) == null) {
            fileConvert(document, action);
            return 0;
        }

        return 1;
    }

    protected T downloadOrViewDocument(FileDownloadAction action, String docId, Map<String, Object> configs) throws WebOSBOException {
        String type = XParamUtils.getString("view", configs);
        logger.debug("Mode of content is {}", type);
        if ("html5".equalsIgnoreCase(type)) {
            return downloadHtml5(action, docId);
        } else if ("inline".equalsIgnoreCase(type) || "pdf".equalsIgnoreCase(type)) {
            T document = getDocXBO().load(docId);
            if (document == null) {
                logger.error("Document {} is not found", docId);
                action.getViolation().add(new ViolationDTO(DOC_ID_PARAM, DOC_ID_PARAM, 1, "DOC_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            } else if ("pdf".equalsIgnoreCase(type) && DocumentUtils.isPDF(document.getMimetype(), document.getFile()) || DocumentUtils.editableMimetype(document.getMimetype())) {
                document = downloadDocument(action, document, true);
                action.setFileName("");
                action.inline(document.getFile());
                return document;
            } else {
                return downloadHtml5(action, docId);
            }
        } else {
            return downloadDocument(action, docId, true);
        }
    }

    /**
     * Service to converting Open Office document. No download file
     */
    protected final T engineConvert(AbstractBaseAction action, String docId) throws WebOSBOException {
        logger.debug("engineConvert: {}", docId);
        T document = getDocXBO().load(docId);
        return engineConvert(action, document);
    }

    /**
     * Service to converting Open Office document. No download file
     */
    protected T engineConvert(AbstractBaseAction action, T document) throws WebOSBOException {
        logger.debug("engineConvert object {}", document);
        if (document == null) {
            logger.debug("Document is not found");
            action.getViolation().add(new ViolationDTO(DOC_ID_PARAM, "DOC_ID_NOTFOUND", 1, "DOC_ID_NOTFOUND"));
            throw new WebOSBOException("Bad request!");
        }

        securityViewCheck(document, getOwner());
        fileConvert(document, action);
        return document;
    }

    protected void fileConvert(T document, AbstractBaseAction action) {
        if (!ConfigureLoader.INSTANCE.ini().isConvertEngine()) {
            return;
        }
        if (getDocXBO().convertMetaData(document.getUuid()) != null) {
            return;
        }
        File file = new File(action.getUploadSaveDir(), document.getUuid() + ".tmp");
        try {
            downloadDocument(file, document);
            if (file.exists() && file.length() > 0) {
                getDocXBO().documentConvert(file, document);
            }
        } catch (Throwable e) {
            logger.warn("File {} is not converted. {}", document.getFile(), e);
            return;
        } finally {
            file.delete();
        }
    }

    protected final T downloadDocument(File file, T document) throws WebOSBOException {
        return downloadDocument(file, document, false);
    }

    protected final T downloadDocument(File file, T document, boolean refresh) throws WebOSBOException {
        securityViewCheck(document, getOwner());
        if (!refresh && file.exists() && file.length() > 0) {
            return document;
        } else {
            return getDocXBO().getLast(document, file);
        }
    }

    protected final T downloadDocument(FileDownloadAction action, String docId) throws WebOSBOException {
        return downloadDocument(action, docId, false);
    }

    /**
     * Convert document to PDF and download
     * 
     * @param action
     * @param docId
     * @param refresh
     * @return
     * @throws WebOSBOException
     */
    protected final T downloadDocument(FileDownloadAction action, String docId, boolean refresh) throws WebOSBOException {
        T doc = getDocXBO().load(docId);
        if (doc == null) {
            logger.error("Document {} is not found", docId);
            action.getViolation().add(new ViolationDTO(DOC_ID_PARAM, DOC_ID_PARAM, 1, "DOC_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return downloadDocument(action, doc, refresh);
    }

    /**
     * Convert document to PDF and download
     * 
     * @param action
     * @param doc
     * @return
     * @throws WebOSBOException
     */
    protected final T downloadDocument(FileDownloadAction action, T doc) throws WebOSBOException {
        return downloadDocument(action, doc, false);
    }

    /**
     * Convert document to PDF and download
     * 
     * @param action
     * @param doc
     * @param refresh
     * @return
     * @throws WebOSBOException
     */
    protected final T downloadDocument(FileDownloadAction action, T doc, boolean refresh) throws WebOSBOException {
        File file = new File(action.getUploadSaveDir(), doc.getUuid() + ".dwl");
        if (refresh && file.exists()) {
            file.delete();
        }
        T result = downloadDocument(file, doc, refresh);
        if (result != null && file.exists() && file.length() > 0) {
            try {
                action.setInputStream(new FileInputStream(file));
            } catch (FileNotFoundException fne) {
                logger.error("The file {} is not found.", file.getAbsolutePath());
                action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }
            action.setMaxAge(0); // no cache
            action.setContentType(result.getMimetype());
            action.setFileName(result.getFile()); // with name
        }
        return result;
    }

    protected final T downloadHtml5(FileDownloadAction action, String docId) throws WebOSBOException {
        T doc = getDocXBO().load(docId);
        if (doc == null) {
            logger.error("Document {} is not found", docId);
            action.getViolation().add(new ViolationDTO(DOC_ID_PARAM, DOC_ID_PARAM, 1, "DOC_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return downloadHtml5(action, doc);
    }

    /**
     * Load document without keeping an original file name. Check: if is convert
     * then inline else download
     * 
     * @param action
     * @param doc
     * @return
     * @throws WebOSBOException
     */
    protected final T downloadHtml5(FileDownloadAction action, T doc) throws WebOSBOException {
        File file = new File(action.getUploadSaveDir(), doc.getUuid() + ".tmp");
        return downloadHtml5(action, downloadDocument(file, doc, true), file);
    }

    /**
     * Send the converted HTML inline if available, else store and download the file
     * 
     * @param action
     * @param doc
     * @param file
     * @return
     * @throws WebOSBOException
     */
    protected final T downloadHtml5(FileDownloadAction action, T doc, File file) throws WebOSBOException {

        if (doc != null && file.exists() && file.length() > 0) {

            // Check convert
            if (getDocXBO().convertMetaData(doc.getUuid()) != null) {

                // transform
                action.setFileName(""); // no sent name
                action.inline(); // no content disposition

                // no save to DB (delete)
                file.delete();

                // Convert
                getDocXBO().convertFile(doc.getUuid(), file);
                doc.setMimetype("text/html");
            } else {

                // Save to DB
                getDocXBO().documentConvert(file, doc);
                action.setFileName(doc.getFile());
                action.setMaxAge(0); // no cache
            }

            action.setContentType(doc.getMimetype());

            try {
                action.setInputStream(new FileInputStream(file));

            } catch (Throwable th) {
                logger.error("The file {} is not found. {}", file.getAbsolutePath(), th);
                action.getViolation().add(new ViolationDTO("FILE_ID", "FILE_ID", 1, "FILE_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }
        }
        return doc;
    }

}
