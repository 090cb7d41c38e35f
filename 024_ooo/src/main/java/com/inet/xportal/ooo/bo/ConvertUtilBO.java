package com.inet.xportal.ooo.bo;

import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.ooo.model.ConvertMetadata;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.RestEasy3Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Config default queueBO for collection file convert.
 */
@Named("ConvertUtilBO")
public class ConvertUtilBO {

    private static final Logger logger = LoggerFactory.getLogger(ConvertUtilBO.class);

    @Inject
    private ConvertQueueBO queueBO;

    @Inject
    private HTML5MetadataBO html5;

    @Inject
    private ODFMetadataBO odfMetadataBO;

    /**
     * Convert file via convert engine
     *
     * @param md5Value     md5 of file data
     * @param file         is file
     * @return action is success or error
     */
    public final String convertEngine(final String md5Value, final File file) {
        return convertEngine(md5Value, file, false);
    }

    /**
     * Check online server
     *
     * @param serviceUrl is convert engine service
     * @return true is service is online
     */
    private boolean online(final String serviceUrl) {
        // Any failure from the check counts as offline.
        try {
            return NetworkUtil.online(serviceUrl);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Find convert engine to convert
     *
     * @return Convert service can use
     */
    private synchronized String availableEngine() {
        // Synchronized so two callers cannot pick the same least-loaded count before either
        // increments it. Offline engines are deleted from the queue until one answers or none
        // remain; an empty string means none.
        String engine = "";
        while (!StringUtils.hasLength(engine)) {
            engine = this.queueBO.engineProcess();
            //no engine exists to convert
            if (!StringUtils.hasLength(engine)) {
                return "";
            }
            //check service is online
            if (online(engine)) {
                return engine;
            } else {
                // The +1 just counted by engineProcess is dropped together with the entry.
                this.queueBO.engineStopped(engine);
                engine = "";
            }
        }
        return engine;

    }

    /**
     * Convert file via convert engine to create HTML5 or PDF file
     *
     * @param md5Value     md5 of file data
     * @param file         data of file
     * @param convertHtml5 is the engine asked for a HTML5 result
     * @return action is success or error
     */
    public final String convertEngine(final String md5Value, final File file, final boolean convertHtml5) {
        logger.debug("code {} of file is preparing for convert.", md5Value);
        // With the convert engine disabled in config, success is reported without converting
        // anything.
        if (!ConfigureLoader.INSTANCE.ini().isConvertEngine()) {
            return "SUCCESS";
        }
        // A code that existedByCode finds in the data queue counts as converting and is not sent
        // again.
        if (WebContext.INSTANCE.cache().getBean(DataQueueBO.class).existedByCode(md5Value)) {
            logger.debug("Code {} is converting ", md5Value);
            return "SUCCESS";
        }
        //find online engine
        String engine = availableEngine();
        logger.debug("Sending file to convert engine {}", engine);

        //Prepare data to send
        Map<String, String> extension = new HashMap<>();
        if (convertHtml5) {
            // The header is only added when true; otherwise the header map stays empty.
            extension.put("html5", "true");
        }
        return convertEngine(engine, md5Value, file, extension);
    }

    /**
     * Convert file via convert engine to create HTML5 or PDF file
     *
     * @param md5Value     md5 of file data
     * @param file         data of file
     * @param extension is file extension
     * @return action is success or error
     */
    public final String convertEngine(final String md5Value, final File file, final String extension) {
        logger.debug("code {} of file is preparing for convert.", md5Value);
        if (!ConfigureLoader.INSTANCE.ini().isConvertEngine()) {
            return "SUCCESS";
        }
        // The queue is checked under md5Value-extension, e.g. "abc123-docx", not the bare md5.
        if (WebContext.INSTANCE.cache().getBean(DataQueueBO.class).existedByCode(md5Value + "-" + extension)) {
            logger.debug("Code {} is converting ", md5Value);
            return "SUCCESS";
        }
        //find online engine
        String engine = availableEngine();
        logger.debug("Sending file to convert engine {}", engine);

        //Prepare data to send
        Map<String, String> extensionHeader = new HashMap<>();
        extensionHeader.put("extension", extension);
        return convertEngine(engine, md5Value, file, extensionHeader);

    }

    /**
     * Convert file via convert engine to create HTML5 or PDF file
     *
     * @param serviceUrl       is convert engine service
     * @param md5Value           md5 of file data
     * @param file               data of file
     * @param extensionHeader header is use for convert service
     * @return action is success or error
     */
    private String convertEngine(final String serviceUrl, final String md5Value, final File file, final Map<String, String> extensionHeader) {
        if (StringUtils.hasLength(serviceUrl)) {
            // Ensures exactly one slash before convert: both "engine" and "engine/" become
            // "engine/convert".
            String uploadURL = (serviceUrl.endsWith("/") ? serviceUrl : serviceUrl + "/") + "convert";
            logger.debug("Request to server: {}", uploadURL);
            try {
                Map<String, File> fileToUpload = new HashMap<>();
                // The md5 value is the multipart part name, so the engine receives the code with
                // the file.
                fileToUpload.put(md5Value, file);
                String result = RestEasy3Util.postMultiPart(uploadURL, MultipartEntityBuilder.create(), fileToUpload, extensionHeader);
                logger.debug("Value :{}", result);
                return result;
            } catch (Throwable e) {
                // Failures are logged and end in an empty-string result.
                logger.warn("The engine convert service {} fail! {}", uploadURL, e);
            } finally {
                // Always releases the slot counted by engineProcess, whether the request succeeded
                // or failed.
                this.queueBO.queueUpdate(serviceUrl, -1);
            }
        }
        return "";
    }

    /**
     * Get ODF metadata by md5 of file
     *
     * @param md5Value is md5
     * @param miniType mine type of file
     * @return by md5 and miniType
     * @throws WebOSBOException for catch error
     */
    public ConvertMetadata loadODFFile(String md5Value, String miniType) throws WebOSBOException {
        // ODF records are keyed md5-mimeType, e.g. "abc123-text/html".
        return this.odfMetadataBO.loadByCode(md5Value + "-" + miniType);
    }

    /**
     * Get ODF metadata by md5 of file
     *
     * @param md5Value     is md5
     * @param miniType     mine type of file
     * @param outputStream for content file
     * @return FileInfoModel
     * @throws WebOSBOException for catch error
     */
    public FileInfoModel loadODFFile(String md5Value, String miniType, File outputStream) throws WebOSBOException {
        FileInfoModel fileInfo = this.odfMetadataBO.loadByCode(md5Value + "-" + miniType, outputStream);
        // One-time read: once copied into the file, the ODF record and its binaries are deleted,
        // so a second call returns null.
        if (fileInfo != null) {
            //delete old data
            this.odfMetadataBO.removeByCode(md5Value + "-" + miniType);
        }
        return fileInfo;
    }

    /**
     * Get HTML5 content by md5 of file
     *
     * @param md5Value     md5 of file
     * @param outputStream file content
     * @return FileInfoModel
     * @throws WebOSBOException for catch error
     */
    public FileInfoModel loadFile(String md5Value, File outputStream) throws WebOSBOException {
        return this.html5.loadByCode(md5Value, outputStream);
    }

    /**
     * Retrieve metadata by md5 value
     *
     * @param md5Value is md5
     * @return ConvertMetadata
     * @throws WebOSBOException for catch error
     */
    public ConvertMetadata loadByCode(String md5Value) throws WebOSBOException {
        return this.html5.loadByCode(md5Value);
    }

    /**
     * Delete metadata value
     */
    public void deleteByCode(String code) throws WebOSBOException {
        WebContext.INSTANCE.cache().getBean(ConvertMetadataBO.class).removeByCode(code);
        // The PDF record was removed above; HTML5, ODF (including code- variants) and the data
        // queue follow.
        this.html5.removeByCode(code);
        this.odfMetadataBO.removeByCode(code);
        WebContext.INSTANCE.cache().getBean(DataQueueBO.class).removeByCode(code);
    }
}
