package com.inet.xportal.web.action;

import com.inet.base.util.FileUtils;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.IStreamRead;
import com.inet.xportal.web.model.BaseStreamModel;
import com.inet.xportal.web.util.HtmlUtil;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Download the file.
 * 
 */
public class FileDownloadAction extends AbstractStreamAction {

    private static final long serialVersionUID = -7222101225945376923L;

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setFileName(String fileName) {
        if (StringUtils.hasLength(fileName)) {
            dispostionMakeup(fileName);
        } else {
            this.inline();
        }
    }

    @Override
    protected void makeupContent(BaseStreamModel response) throws IOException {

    }

    public void inline() {
        this.setContentDispostion("inline");
    }

    public void inline(String fileName) {
        if (StringUtils.hasLength(fileName)) {
            this.setContentDispostion("inline" + "; filename=\"" + HtmlUtil.dispositionFilename(fileName)
                    + "\"");
        } else {
            this.setContentDispostion("inline");
        }
    }

    public FileDownloadAction() {
    }

    public FileDownloadAction(boolean isStrutsInterface) {
        super(isStrutsInterface);
    }

    /**
     * normal header for application.
     * 
     * @param isInline
     *            inline or attachment
     * @param isCache
     *            cache type
     * @param contentType
     *            content mime type
     * @param fileName
     *            file name for attachment
     * @throws WebOSBOException
     *             error
     */
    public final void responseHeader(boolean isInline, boolean isCache, final String contentType,
            final String fileName)
            throws WebOSBOException {

        setContentType(contentType);

        if (isCache && getMaxAge() > 0) {
            this.getHttpServletResponse().addHeader("Cache-Control",
                    String.format("public,max-age=%d", getMaxAge()));
        }

        if (isInline) {
            inline(fileName);
            setFileName("");
        } else {
            setFileName(fileName);
        }
        this.setInputStream(null);

        this.logger.debug("responseHeader : {} with name {}", contentType, fileName);
    }

    /**
     * Normal file download.
     * 
     * @param isInline
     *            binary type
     * @param contentType
     *            file mime-type
     * @param fileName
     *            file name while it is attachment
     * @param file
     *            Object file that need download
     * @return empty file stream
     * @throws WebOSBOException
     *             WebOS Exception
     */
    public final Object service(boolean isInline, final String contentType, String fileName, File file)
            throws WebOSBOException {
        return service(isInline, false, contentType, fileName, file);
    }

    /**
     * Normal file download.
     * 
     * @param isInline
     *            binary type
     * @param isCache
     *            cache for expires
     * @param contentType
     *            file mime-type
     * @param fileName
     *            file name while it is attachment
     * @param file
     *            Object file that need download
     * @return empty file stream
     * @throws WebOSBOException
     *             WebOS Exception
     */
    public final Object service(boolean isInline, boolean isCache, final String contentType, String fileName,
            File file)
            throws WebOSBOException {
        FileInputStream fileInputStream = null;
        String myfileName = fileName;

        try {
            fileInputStream = new FileInputStream(file);
            String myContentType = contentType;
            if (!StringUtils.hasLength(myContentType)) {
                myContentType = getMimetype(file);
            }
            if (!StringUtils.hasLength(fileName)) {
                myfileName = file.getName();
            }

            return service(isInline, isCache, myContentType, myfileName, fileInputStream);

        } catch (Throwable e) {
            this.logger.error("Couldn't download file {}", myfileName, e);
            getViolation().add(
                    new ViolationDTO("DOWNLOAD_FAIL", "DOWNLOAD_FAIL", 1, "DOWNLOAD_FAIL"));
            throw new WebOSBOException("Bad request!");
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Normal file download.
     * 
     * @param isInline
     *            binary type
     * @param contentType
     *            file mime-type
     * @param fileName
     *            file name while it is attachment
     * @param inputStream
     *            Stream file need download
     * @return empty file stream
     * @throws WebOSBOException
     *             WebOS Exception
     */
    public final Object service(boolean isInline, final String contentType, String fileName, InputStream inputStream)
            throws WebOSBOException {
        return service(isInline, false, contentType, fileName, inputStream);
    }

    /**
     * Normal file download.
     * 
     * @param isInline
     *            binary type
     * @param isCache
     *            cache for expires
     * @param contentType
     *            file mime-type
     * @param fileName
     *            file name while it is attachment
     * @param inputStream
     *            Stream file need download
     * @return empty file stream
     * @throws WebOSBOException
     *             WebOS Exception
     */
    public final Object service(boolean isInline, boolean isCache, final String contentType, String fileName,
            InputStream inputStream)
            throws WebOSBOException {
        if (inputStream == null) {
            return new FileStreamSignal();
        }

        OutputStream outputStream = null;
        try {

            responseHeader(isInline, isCache, contentType, fileName);

            outputStream = getHttpServletResponse().getOutputStream();

            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();

            return new FileStreamSignal();
        } catch (Throwable e) {
            this.logger.error("Couldn't download file {}", fileName, e);
            getViolation().add(
                    new ViolationDTO("DOWNLOAD_FAIL", "DOWNLOAD_FAIL", 1, "DOWNLOAD_FAIL"));

            throw new WebOSBOException("Bad request!");
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Normal file download.
     * 
     * @param isInline
     *            binary type
     * @param contentType
     *            file mime-type
     * @param fileName
     *            file name while it is attachment
     * @param streamRead
     *            Stream file need download
     * @return empty file stream
     * @throws WebOSBOException
     *             WebOS Exception
     */
    public final Object service(boolean isInline, final String contentType, String fileName, IStreamRead streamRead)
            throws WebOSBOException {
        return service(isInline, false, contentType, fileName, streamRead);
    }

    /**
     * Normal file download.
     * 
     * @param isInline
     *            binary type
     * @param isCache
     *            cache for expires
     * @param contentType
     *            file mime-type
     * @param fileName
     *            file name while it is attachment
     * @param streamRead
     *            Stream file need download
     * @return empty file stream
     * @throws WebOSBOException
     *             WebOS Exception
     */
    public final Object service(boolean isInline, boolean isCache, final String contentType, String fileName,
            IStreamRead streamRead)
            throws WebOSBOException {
        if (streamRead == null) {
            return new FileStreamSignal();
        }

        OutputStream outputStream = null;
        try {

            responseHeader(isInline, isCache, contentType, fileName);

            outputStream = getHttpServletResponse().getOutputStream();

            streamRead.read(outputStream);
            outputStream.flush();

            return new FileStreamSignal();
        } catch (Throwable e) {
            this.logger.error("Couldn't download file {}", fileName, e);
            getViolation().add(
                    new ViolationDTO("DOWNLOAD_FAIL", "DOWNLOAD_FAIL", 1, "DOWNLOAD_FAIL"));

            throw new WebOSBOException("Bad request!");
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Get mimetype.
     * 
     * @param file
     *            Document
     * @return mimetype
     */
    public String getMimetype(File file) {
        return MimeTypeUtil.getMimeTypeByFile(file);
    }

    /**
     * Get mimetype.
     * 
     * @param fileName
     *            file name
     * @return mimetype
     */
    public String getMimetype(String fileName) {
        String extension = FileUtils.getExtension(fileName);
        if (StringUtils.hasLength(extension)) {
            return MimeTypeUtil.getMimeTypeByExtention(extension);
        }

        return "application/octet-stream";
    }

    @Override
    public void validate() {
        super.validate();
        setServiceExecution(true);
    }
}
