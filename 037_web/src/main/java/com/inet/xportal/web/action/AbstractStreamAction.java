package com.inet.xportal.web.action;

import com.inet.xportal.web.model.BaseStreamModel;
import com.inet.xportal.web.util.HtmlUtil;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Base action that returns its result as a stream, with content type, content disposition and caching
 * information taken from a stream model.
 * 
 */
public abstract class AbstractStreamAction extends AbstractBaseAction {

    private static final long serialVersionUID = -470113119917315734L;

    protected boolean serviceExecution = false;

    protected InputStream inputStream;

    protected String contentType;

    protected String contentDispostion;

    protected String allowCaching;

    protected int maxAge = 604800;

    /**
     * Get the output of the InputStream.
     * 
     * @return InputStream of the returned data
     */
    public InputStream getInputStream() {
        return this.inputStream;
    }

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
        if (StringUtils.hasLength(contentType)) {
            getHttpServletResponse().setContentType(contentType);
        }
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
        if (StringUtils.hasLength(contentDispostion)
                && !StringUtils.hasLength(getHttpServletResponse().getHeader("Content-Disposition"))) {
            this.contentDispostion = contentDispostion;
            getHttpServletResponse().addHeader("Content-Disposition", contentDispostion);
        }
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

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public boolean isServiceExecution() {
        return serviceExecution;
    }

    public void setServiceExecution(boolean serviceExecution) {
        this.serviceExecution = serviceExecution;
    }

    public AbstractStreamAction() {
    }

    /**
     * Parameter-based construction / inject the current interface (AbstractBaseAction).
     * 
     * @param isStrutsInterface
     *            true or false
     */
    public AbstractStreamAction(boolean isStrutsInterface) {
        super(isStrutsInterface);
    }

    @Override
    public String execute() throws Exception {
        Object model = getModel();
        String result = "success";

        if (this.isServiceExecution()) {
            result = super.execute();
        }

        if (model instanceof BaseStreamModel) {
            makeupContent((BaseStreamModel) model);
        }

        return result;
    }

    /**
     * subclass override this function to custom the download process.
     * 
     * @param response
     *            BaseStreamModel
     * @throws IOException
     *             reason
     */
    protected abstract void makeupContent(BaseStreamModel response) throws IOException;

    protected void dispostionMakeup(String fileName) {
        this.setContentDispostion(String.format("attachment; filename=\"%s\"", HtmlUtil.dispositionFilename(fileName)));
    }

    /**
     * Image response.
     * 
     * @param bufferedImage
     *            information
     * @param formatName
     *            image content type
     * @throws IOException
     *             reason
     */
    protected final void responseImage(final BufferedImage bufferedImage, final String formatName)
            throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            this.contentType = formatName;
            this.contentDispostion = "inline";

            ImageIO.write(bufferedImage, MimeTypeUtil.getExtension("", formatName), outputStream);

            this.inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Image response.
     * 
     * @param inputStream
     *            binary
     * @param formatName
     *            image content type
     * @throws IOException
     *             reason
     */
    protected final void responseImage(final InputStream inputStream, final String formatName) throws IOException {
        this.contentType = formatName;
        this.contentDispostion = "inline";
        this.inputStream = inputStream;
    }

    @Override
    public void validate() {
        super.validate();
        Object model = getModel();
        if (model instanceof BaseStreamModel) {
            BaseStreamModel robj = (BaseStreamModel) model;
            this.logger.debug("File name : " + robj.getFileName());
            if (StringUtils.hasLength(robj.getFileName())) {
                this.dispostionMakeup(robj.getFileName());
            }

            this.logger.debug("ContentType : " + robj.getContentType());
            if (StringUtils.hasLength(robj.getContentType())) {
                this.setContentType(robj.getContentType());
            }
            setAllowCaching(robj.isAllowCaching() ? "true" : "false");
        } else {
            setAllowCaching("true");
        }
    }
}
