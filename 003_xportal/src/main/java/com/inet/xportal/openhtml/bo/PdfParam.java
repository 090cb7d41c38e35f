package com.inet.xportal.openhtml.bo;

import com.inet.xportal.report.ReportResultFactory;
import com.inet.xportal.web.context.WebContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <strong>Parameters of a queued html to pdf conversion.</strong> </br>
 * </br>
 *
 */
public class PdfParam implements Serializable {

    private static final long serialVersionUID = 1259522951986561181L;

    private String site;

    private String pdfPath = WebContext.INSTANCE.tmpSystemPath();

    private String pdfDataUUID;

    private Class<? extends ReportResultFactory> pdfResult;

    private final Map<String, Object> params = new HashMap<>();

    private String htmlContent;

    private int status = 0;

    /**
     * new instance.
     */
    public PdfParam() {
    }

    public PdfParam(final String site, final String path) {
        this.site = site;
        this.pdfPath = path;
    }

    /**
     * @return the site
     */
    public String getSite() {
        return site;
    }

    /**
     * @return the pdfPath
     */
    public String getPdfPath() {
        return pdfPath;
    }

    /**
     * @return the pdfDataUUID
     */
    public String getPdfDataUUID() {
        return pdfDataUUID;
    }

    /**
     * @return the pdfResult
     */
    public Class<? extends ReportResultFactory> getPdfResult() {
        return pdfResult;
    }

    /**
     * @return the params
     */
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * @return the htmlContent
     */
    public String getHtmlContent() {
        return htmlContent;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param site
     *        the site to set
     */
    public void setSite(final String site) {
        this.site = site;
    }

    /**
     * @param pdfPath
     *        the pdfPath to set
     */
    public void setPdfPath(final String pdfPath) {
        this.pdfPath = pdfPath;
    }

    /**
     * @param pdfDataUUID
     *        the pdfDataUUID to set
     */
    public void setPdfDataUUID(final String pdfDataUUID) {
        this.pdfDataUUID = pdfDataUUID;
    }

    /**
     * @param pdfResult
     *        the pdfResult to set
     */
    public void setPdfResult(final Class<? extends ReportResultFactory> pdfResult) {
        this.pdfResult = pdfResult;
    }

    /**
     * @param htmlContent
     *        the htmlContent to set
     */
    public void setHtmlContent(final String htmlContent) {
        this.htmlContent = htmlContent;
    }

    /**
     * @param status
     *        the status to set
     */
    public void setStatus(final int status) {
        this.status = status;
    }
}
