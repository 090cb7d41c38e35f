package com.inet.xportal.web.interfaces;

import com.inet.base.util.FileUtils;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.BeanUtil;
import com.inet.xportal.web.util.HtmlUtil;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.core.Headers;
import org.jboss.resteasy.core.ServerResponse;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class RESTfulServiceMarker.
 */
public abstract class RESTfulServiceMarker {

    /** The Constant logger. */
    protected static final Logger logger = LoggerFactory.getLogger(RESTfulServiceMarker.class);

    /** The Constant ACCESS_DENIED. */
    protected static final ServerResponse ACCESS_DENIED = responseBuilder(
            "Access denied for this resource", Status.UNAUTHORIZED.getStatusCode());

    /** The Constant ACCESS_FORBIDDEN. */
    protected static final ServerResponse ACCESS_FORBIDDEN = responseBuilder(
            "Nobody can access this resource", Status.FORBIDDEN.getStatusCode());

    /** The Constant SERVER_ERROR. */
    protected static final ServerResponse SERVER_ERROR = responseBuilder(
            "INTERNAL SERVER ERROR", Status.INTERNAL_SERVER_ERROR.getStatusCode());

    /** The request. */
    @Context
    protected HttpServletRequest request;

    /**
     * Gets the servlet request.
     *
     * @return the servlet request
     */
    protected HttpServletRequest getServletRequest() {
        // JAX-RS injects this per request. getUriPath allows it to be null; the other accessors
        // assume it is set.
        return this.request;
    }

    /** The web request scope. */
    protected final WebRequestScope webScope = WebContext.INSTANCE.cache().getBean(WebRequestScope.class);

    /** The site dto. */
    private SiteDTO siteDTO = null;

    /** The deflang. */
    private String deflang = null;

    /**
     * Resolved on the first call and kept for the life of this instance. It tries the firm prefix
     * first and falls back to the default site when that finds nothing.
     */
    protected SiteDTO getSite() {
        if (this.siteDTO == null) {

            String _firm_prefix = getFirmPrefix();

            // find by restful firm prefix
            if (StringUtils.hasLength(_firm_prefix)) {
                this.siteDTO = SiteManager.INSTANCE.cache().findByPrefix(_firm_prefix);
            }

            // site dto cant found by restful prefix
            if (this.siteDTO == null) {
                // fall back to the default site
                this.siteDTO = SiteManager.INSTANCE.defaultSite();
            }
        }

        return this.siteDTO;
    }

    protected String getSiteID() {
        // Returns an empty string, not null, when no site resolves.
        return getSite() == null ? "" : getSite().getUuid();
    }

    protected String getSitePrefix() {
        if (getSite() != null) {
            return getSite().getPrefix();
        }

        // Fixed fallback prefix used only when no site, not even the default one, resolves.
        return "smartcloud";
    }

    /**
     * Cached after the first call. Locale "en_US" gives "en". A missing locale or an empty
     * language gives "vi".
     */
    protected String getMultilangual() {
        if (deflang == null) {
            deflang = "vi";

            Locale locale = getServletRequest().getLocale();
            if (locale != null) {
                deflang = locale.getLanguage();
            }
        }

        return StringUtils.hasLength(deflang) ? deflang : "vi";
    }

    protected String getOrganId() {
        if (this.webScope != null) {
            // The request-scope bean wins. The request attribute is read only when the bean lookup
            // returned null.
            return this.webScope.getOrganId();
        }

        String organId = XParamUtils.getString(getServletRequest().getAttribute("__restful_organid"));
        // Returns an empty string rather than null when the attribute is absent.
        return StringUtils.hasLength(organId) ? organId : "";
    }

    protected String getFirmPrefix() {
        if (this.webScope != null) {
            return this.webScope.getFirmPrefix();
        }

        // Lookup order is scope bean, then the "__restful_firmprefix" attribute, then the web
        // context name.
        String firmPrefix = XParamUtils.getString(getServletRequest().getAttribute("__restful_firmprefix"));
        if (StringUtils.hasLength(firmPrefix)) {
            return firmPrefix;
        }

        return WebContext.INSTANCE.cache().getWebContext();
    }

    protected String getClientID() {
        // These casts return null when the attribute is unset and throw ClassCastException when it
        // holds a non-String.
        return (String) getServletRequest().getAttribute("__restful_clientid");
    }

    protected String getApiKey() {
        return (String) getServletRequest().getAttribute("__restful_apikey");
    }

    protected String getSecretKey() {
        return (String) getServletRequest().getAttribute("__restful_secretkey");
    }

    protected String optionalParam(String param) {
        // Strips one leading slash: "/abc" gives "abc", "//abc" gives "/abc". Null and empty
        // values come back unchanged.
        return StringUtils.hasLength(param) && param.startsWith("/") ? param.substring(1)
                : param;
    }

    /**
     * Gets the upload save dir.
     *
     * @return the upload save dir
     */
    protected String getUploadSaveDir() {
        return WebContext.INSTANCE.tmpSystemPath();
    }

    /**
     * Gets the rESTfull uri path.
     *
     * @return the rESTfull uri path
     */
    protected String getUriPath() {
        final HttpServletRequest request = getServletRequest();
        if (request != null) {
            return PageUtil.getRequestUri(request);
        }
        return "";
    }

    /**
     * Gets the model.
     *
     * @param <T>
     *            the generic type
     * @param _model
     *            the _model
     * @param parameters
     *            the parameters
     * @return the model
     */
    protected <T> T getModel(final Class<T> _model, final Map<String, Object> parameters) {
        return BeanUtil.getModel(_model, null, parameters);
    }

    /**
     * Upload parser.
     *
     * @param formDataMap
     *            the form data map
     * @param saveDir
     *            the save dir
     * @param fieldMap
     *            the field map
     * @return the list
     */
    protected List<FileInfoDTO> uploadParser(
            final MultipartFormDataInput formDataMap,
            final String saveDir,
            final Map<String, Object> fieldMap) {
        // Text parts go into fieldMap, which must be mutable. Other parts become FileInfoDTO
        // entries, and parts with no body or zero bytes are skipped. The first failure aborts the
        // whole parse with WebOSBOException.
        final Map<String, List<InputPart>> parts = formDataMap.getFormDataMap();
        final List<FileInfoDTO> _files = new ArrayList<FileInfoDTO>();

        for (String filePartName : parts.keySet()) {
            final List<InputPart> inputParts = parts.get(filePartName);
            if (CollectionUtils.isEmpty(inputParts)) {
                continue;
            }

            for (InputPart inputPart : inputParts) {

                if (MimeTypeUtil.isPlain(inputPart.getMediaType().toString())) {
                    try {
                        // A repeated field name overwrites the earlier value, so the last part
                        // wins.
                        fieldMap.put(filePartName, new String(inputPart.getBodyAsString()));
                        logger.debug("uploadParser {} key with value {}", filePartName, fieldMap.get(filePartName));
                    } catch (Throwable ex) {
                        throw new WebOSBOException("Throwable:" + filePartName, ex);
                    }
                    continue;
                }

                try {

                    final MultivaluedMap<String, String> header = inputPart.getHeaders();
                    final String fileName = RestEasy3Util.getFileName(header);
                    logger.debug("uploadParser {} key with {} file download.", filePartName, fileName);

                    // get mime type
                    String mimeType = null;
                    // Mime type is resolved in order: file extension, then part headers, then the
                    // content bytes once they are read.
                    String extension = FileUtils.getExtension(fileName);
                    if (StringUtils.hasLength(extension)) {
                        mimeType = MimeTypeUtil.getMimeTypeByExtention(extension);
                    }

                    if (!StringUtils.hasLength(mimeType)) {
                        mimeType = RestEasy3Util.getMimetype(header);
                    }

                    logger.debug("File content with {} mimetype.", mimeType);

                    InputStream inputStream = null;
                    try {

                        inputStream = inputPart.getBody(InputStream.class, null);
                        if (inputStream == null) {
                            continue;
                        }

                        // The whole part is buffered in memory before it is saved or wrapped.
                        byte[] bytes = IOUtils.toByteArray(inputStream);
                        if (bytes == null || bytes.length <= 0) {
                            continue;
                        }

                        if (!StringUtils.hasLength(mimeType)) {
                            mimeType = MimeTypeUtil.getMimeTypeByContent(bytes);
                        }

                        logger.debug("File {} will be saved to path {}", inputStream, saveDir);

                        // Without a save dir, the content stays in memory as a
                        // ByteArrayInputStream.
                        if (StringUtils.hasLength(saveDir)) {

                            // create a file
                            File file = new File(saveDir, UUID.randomUUID().toString() + ".tmp");
                            // Each file gets a fresh random "<uuid>.tmp" name, so parts with the
                            // same original name never overwrite each other. The original name is
                            // kept in the DTO.
                            writeFile(bytes, file);
                            _files.add(new FileInfoDTO(file, filePartName, fileName, mimeType));

                        } else {
                            // add file info into dto file
                            _files.add(new FileInfoDTO(new ByteArrayInputStream(bytes), filePartName, fileName, mimeType));
                        }

                    } catch (Throwable ex) {
                        throw new WebOSBOException("File " + fileName + " read fail.", ex);
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }

                } catch (Throwable ex) {
                    // Failures inside the inner try are wrapped twice: first with the file name,
                    // then with the part name.
                    throw new WebOSBOException("Throwable:" + filePartName, ex);
                }
            }
        }

        return _files;
    }

    /**
     * Upload parser.
     *
     * @param formDataMap
     *            the form data map
     * @param fieldMap
     *            the field map
     * @return the list
     * @throws WebOSBOException
     *             the web service bussiness exception
     */
    protected List<FileInfoDTO> uploadParser(final MultipartFormDataInput formDataMap, final Map<String, Object> fieldMap) throws WebOSBOException {
        // No save dir, so every file is returned in memory.
        return uploadParser(formDataMap, null, fieldMap);
    }

    /**
     * Download file.
     *
     * @param file
     *            the file
     * @param disposition
     *            the disposition
     * @return the javax.ws.rs.core. response
     * @throws WebOSBOException
     *             the web service bussiness exception
     */
    protected Response downloadFile(final File file, final String disposition) throws WebOSBOException {
        return downloadFile(file, "", disposition);
    }

    /**
     * Download file.
     *
     * @param file
     *            the file
     * @param disposition
     *            the disposition
     * @param fileName
     *            the file name
     * @return the javax.ws.rs.core. response
     * @throws WebOSBOException
     *             the web service bussiness exception
     */
    protected Response downloadFile(final File file, final String disposition, final String fileName) throws WebOSBOException {
        return downloadFile(file, disposition, fileName, "application/octet-stream");
    }

    /**
     * Download file.
     *
     * @param file
     *            the file
     * @param disposition
     *            the disposition
     * @param fileName
     *            the file name
     * @param mimeType
     *            the mime type
     * @return the javax.ws.rs.core. response
     * @throws WebOSBOException
     *             the web service bussiness exception
     */
    protected Response downloadFile(final File file, final String disposition, final String fileName, final String mimeType) throws WebOSBOException {
        // A missing file, an empty file or an empty fileName yields 400 with no body.
        if (file == null || !file.exists() || file.length() <= 0 || !StringUtils.hasLength(fileName)) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        String _mimeType = mimeType;
        if (!StringUtils.hasLength(_mimeType)) {
            _mimeType = "application/octet-stream";
        }

        // The entity is the File itself, so the provider streams it. Content-Length comes from
        // file.length().
        final ResponseBuilder responseBuilder = Response.ok(file, _mimeType).header("Content-Length", file.length());
        responseBuilder.header("Content-Type", _mimeType);

        // "inline" or "pdf", case-insensitive, displays in the browser. Any other value, including
        // null, forces an attachment.
        if ("inline".equalsIgnoreCase(disposition) || "pdf".equalsIgnoreCase(disposition)) {
            responseBuilder.header("Content-Disposition",
                    "inline; filename=\"" + HtmlUtil.dispositionFilename(fileName) + "\"");
        } else {
            responseBuilder.header("Content-Disposition",
                    "attachment; filename=\"" + HtmlUtil.dispositionFilename(fileName) + "\"");
        }
        return responseBuilder.build();
    }

    /**
     * Download stream.
     *
     * @param file
     *            the file
     * @param disposition
     *            the disposition
     * @return the javax.ws.rs.core. response
     * @throws WebOSBOException
     *             the web service bussiness exception
     */
    protected Response downloadStream(final File file, final String disposition) throws WebOSBOException {
        return downloadStream(file, "", disposition);
    }

    /**
     * Download stream.
     *
     * @param file
     *            the file
     * @param disposition
     *            the disposition
     * @param fileName
     *            the file name
     * @return the javax.ws.rs.core. response
     * @throws WebOSBOException
     *             the web service bussiness exception
     */
    protected Response downloadStream(
            final File file,
            final String disposition,
            final String fileName) throws WebOSBOException {
        return downloadStream(file, disposition, fileName, "application/octet-stream");
    }

    /**
     * Download stream.
     *
     * @param file
     *            the file
     * @param disposition
     *            the disposition
     * @param fileName
     *            the file name
     * @param mimeType
     *            the mime type
     * @return the javax.ws.rs.core. response
     * @throws WebOSBOException
     *             the web service bussiness exception
     */
    protected Response downloadStream(
            final File file,
            final String disposition,
            final String fileName,
            final String mimeType) throws WebOSBOException {

        if (file == null || !file.exists() || file.length() <= 0 || !StringUtils.hasLength(fileName)) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);

            // The whole file is read into memory. Any open or read failure maps to 400.
            byte[] content = IOUtils.toByteArray(inputStream);

            // Passes file.length() so Content-Length matches the bytes read from an unchanged
            // file.
            return downloadStream(content, file.length(), disposition, fileName, mimeType);
        } catch (Throwable ex) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Download stream.
     *
     * @param content
     *            the content
     * @param fileSize
     *            the file size
     * @param disposition
     *            the disposition
     * @param fileName
     *            the file name
     * @param mimeType
     *            the mime type
     * @return the javax.ws.rs.core. response
     * @throws WebOSBOException
     *             the web service bussiness exception
     */
    protected Response downloadStream(
            final byte[] content,
            final long fileSize,
            final String disposition,
            final String fileName,
            final String mimeType) throws WebOSBOException {
        try {

            // The anonymous output writes the captured array and closes the stream itself. Write
            // errors occur after this method returns and surface as WebApplicationException.
            StreamingOutput streamingOutput = new StreamingOutput() {

                @Override
                public void write(final OutputStream output) throws IOException, WebApplicationException {
                    try {
                        output.write(content);
                        output.flush();
                    } catch (Throwable e) {
                        throw new WebApplicationException(e);
                    } finally {
                        IOUtils.closeQuietly(output);
                    }
                }
            };

            String _mimeType = mimeType;
            if (!StringUtils.hasLength(_mimeType)) {
                _mimeType = "application/octet-stream";
            }

            // fileSize is sent as Content-Length as given. Callers must pass content.length, or
            // clients will truncate the body or wait for more bytes.
            final ResponseBuilder responseBuilder = Response.ok(streamingOutput, _mimeType).header("Content-Length", fileSize);
            responseBuilder.header("Content-Type", _mimeType);

            if ("inline".equalsIgnoreCase(disposition) || "pdf".equalsIgnoreCase(disposition)) {
                responseBuilder.header("Content-Disposition",
                        "inline; filename=\"" + HtmlUtil.dispositionFilename(fileName) + "\"");
            } else {
                responseBuilder.header("Content-Disposition",
                        "attachment; filename=\"" + HtmlUtil.dispositionFilename(fileName) + "\"");
            }

            return responseBuilder.build();
        } catch (Throwable eb) {
            // Only failures while building the response map to 400 here.
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    /**
     * Write file.
     *
     * @param content
     *            the content
     * @param target
     *            the target
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    protected void writeFile(byte[] content, File target) throws IOException {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(target);
            // FileOutputStream truncates an existing target, so earlier content is replaced.
            IOUtils.write(content, output);

        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Response builder.
     *
     * @param entity
     *            the entity
     * @param status
     *            the status
     * @return the server response
     */
    protected static ServerResponse responseBuilder(String entity, int status) {
        // Starts with an empty header set. The static responses above are shared by every
        // instance.
        return new ServerResponse(entity, status, new Headers());
    }

    protected boolean matchedRoles(Subject subject, String sitePrefix, String firmPrefix, String[] roles) {
        // Parameter names are passed through to SecurityUtil unchanged.
        return SecurityUtil.matchedRoles(subject, sitePrefix, firmPrefix, roles);
    }

    protected boolean isPermitted(Subject subject, String[] permissions) {
        return SecurityUtil.isPermitted(subject, permissions);
    }
}
