package com.inet.xportal.web.action;

import com.inet.xportal.web.model.BaseHttpResponseModel;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.util.StringUtils;

/**
 * Base action that writes a file download directly to the HTTP response, detecting the MIME type from the file
 * name.
 * 
 */
public abstract class AbstractHttpDownloadAction extends AbstractBaseAction {

    private static final long serialVersionUID = -3998658080450855730L;

    private String contentType;

    private String contentDispostion;

    private String allowCaching;

    private String filename;

    /**
     * Get Content type.
     * 
     * @return Content type
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Set Content type.
     * 
     * @param contentType
     *            in MIME format
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Get Content dispostion.
     * 
     * @return Content dispostion
     */
    public String getContentDispostion() {
        return contentDispostion;
    }

    /**
     * Set Content dispostion.
     * 
     * @param contentDispostion
     *            Content dispostion
     */
    public void setContentDispostion(String contentDispostion) {
        this.contentDispostion = contentDispostion;
    }

    /**
     * Get Allow caching.
     * 
     * @return If it is false, disable cache
     */
    public String getAllowCaching() {
        return allowCaching;
    }

    /**
     * Set Allow caching.
     * 
     * @param allowCaching
     *            If it is false, disable cache
     */
    public void setAllowCaching(String allowCaching) {
        this.allowCaching = allowCaching;
    }

    /**
     * Gets the filename of the download document .
     * 
     * @return file name
     */
    public String getFilename() {
        return this.filename;
    }

    /**
     * Set the filename of the download document.
     * 
     * @param filename
     *            file name
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public String execute() throws Exception {
        BaseHttpResponseModel model = (BaseHttpResponseModel) getModel();
        this.logger.debug("Download file name:" + model.getFileName());
        model.setContentType(new MimetypesFileTypeMap().getContentType(model.getFileName() == null ? "" : model.getFileName()));
        this.logger.debug("Content mime detected :" + model.getContentType());
        if (StringUtils.hasLength(model.getFileName())) {
            model.setContentDispostion(String.format("attachment; filename=\"%s\"", model.getFileName()));
            this.setFilename(model.getFileName());
        }
        this.httpHeader(getHttpServletResponse(), model.getContentType(), model.getContentDispostion());
        this.httpDownload(getHttpServletResponse());
        this.logger.debug("Download has been completed.");
        return "success";
    }

    /**
     * subclass override this function to custom the download process.
     * 
     * @param response
     *            HttpServletResponse
     * @throws Exception
     *             error
     */
    protected abstract void httpDownload(HttpServletResponse response) throws Exception;

    /**
     * HTTP Header.
     * 
     * @param response
     *            related HTTP HttpServletResponse
     * @param contentType
     *            Content type eg. "application/x-excel"
     * @param contentDispostion
     *            Content dispostion eg. "attachment; fileName=XXX.xls"
     */
    protected void httpHeader(HttpServletResponse response, final String contentType, final String contentDispostion) {
        response.setContentType(contentType);
        setContentType(contentType);
        response.addHeader("Content-Disposition", contentDispostion);
        setContentDispostion(contentDispostion);
        response.addHeader("Cache-Control", "no-store, no-cache, must-revalidate");
        response.addHeader("Cache-Control", "post-check=0, pre-check=0");
        response.addHeader("Pragma", "no-cache");
        response.addHeader("Transfer-Encoding", "chunked");
        setAllowCaching(Boolean.FALSE.toString());
    }
}
