/*
 * Base for data services that render a named page template and return it as PDF. The final service
 * method renders the template, strips script elements and builds a PdfParam. It creates and queues
 * a report through Html2PdfGenerator only when none exists for the PDF ID. It then polls the
 * report store until the status becomes 2 or 1, or the timeout passes. Subclasses only turn the
 * finished bytes into a response. They may override getPdfResult, getPdfID, pdfSiteID and
 * getServicePage to change storage, ID, site or template choice.
 */
package com.inet.xportal.openhtml.dataservice;

import com.inet.xportal.openhtml.bo.Html2PdfGenerator;
import com.inet.xportal.openhtml.bo.PdfParam;
import com.inet.xportal.report.ReportResultFactory;
import com.inet.xportal.report.bo.ReportDocumentBO;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Map;

import org.apache.pdfbox.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <strong>Base data service rendering a page template to PDF.</strong> </br>
 * </br>
 *
 */
public abstract class Html2PDFAbstraction extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(Html2PDFAbstraction.class);

    /**
     * Renders the requested page template into html.
     *
     * @param action
     * @param params
     * @return the rendered html
     * @throws WebOSBOException
     */
    protected String htmlTemplate(final AbstractBaseAction action, final Map<String, Object> params)
            throws WebOSBOException {
        // The page name comes from getServicePage (the "page" parameter by default) and is looked
        // up in the action's site. Missing or unknown names are reported as field errors on the
        // action.
        final String name = this.getServicePage(action, params);
        final SiteDTO site = action.getSite();
        if (!StringUtils.hasLength(name)) {
            action.fieldError("PAGE_NAME", "PAGE_NAME_MISSED");
        }
        final PageDTO page = PageManager.INSTANCE.getPageByName(site, name);
        logger.debug("Page {} found with : {}", name, page);

        if (page == null) {
            action.fieldError("PAGE_NAME", "PAGE_NAME_NOT_FOUND");
        }

        final StringWriter content = new StringWriter();
        try {

            // The action fills the writer with the page rendered against the request parameters as
            // its model.
            action.template(content, page, params);
            return content.toString();
        } finally {
            IOUtils.closeQuietly(content);
        }

    }

    /**
     *
     * @return the report result implementation storing the PDF
     */
    protected Class<? extends ReportResultFactory> getPdfResult() {
        return ReportDocumentBO.class;
    }

    /**
     *
     * @param params
     * @return the requested pdf id, or a new unique token
     */
    protected String getPdfID(final Map<String, Object> params) {
        // A caller-supplied "pdfID" lets repeated requests reuse one stored report. Without it, a
        // fresh unique token is returned on each call.
        return XParamUtils.getString("pdfID", params, StringUUID.uniqueToken());
    }

    /**
     *
     * @return the site the PDF belongs to
     */
    protected String pdfSiteID(final AbstractBaseAction action, final Map<String, Object> params) {
        return action.getOrganId();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     *      java.util.Map)
     */
    @Override
    protected final WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
            throws WebOSBOException {
        final String html = this.htmlTemplate(action, params);
        logger.debug("{}", html);
        // The HTML is parsed with jsoup's XML parser and every script element is dropped before
        // the markup is handed to the PDF converter.
        Document jsoupDoc = Jsoup.parse(html, "", Parser.xmlParser());
        jsoupDoc.select("script").remove();
        action.setOpenhtmlMode(true);

        try {
            logger.debug("content pdf : {}", jsoupDoc.html());
            final Html2PdfGenerator hgenerator = WebContext.INSTANCE.cache().getBean(Html2PdfGenerator.class);
            final ReportResultFactory reportService = hgenerator.getReportResult(this.getPdfResult());
            if (reportService == null) {
                logger.error("Pdf result implementation {} is not found.", this.getPdfResult());
                throw new WebOSBOException("Pdf result implementation " + this.getPdfResult() + " load fail.");
            }

            // The PDF is tied to the site from pdfSiteID (the action's organ ID by default) and to
            // the action's upload directory as its path.
            final PdfParam pdfParam = new PdfParam(this.pdfSiteID(action, params), action.getUploadSaveDir());
            pdfParam.setHtmlContent(jsoupDoc.html());
            pdfParam.setPdfDataUUID(this.getPdfID(params));
            pdfParam.setPdfResult(this.getPdfResult());
            if (params != null) {
                pdfParam.getParams().putAll(params);
            }

            // Only a missing report triggers metaBuilder, a save and a queue submit. An existing
            // report of any status is just polled, so a PDF already stored under this pdfID is
            // returned without rendering again.
            ReportDocument reportDoc = reportService.reportStatus(this.getPdfID(params));
            if (reportDoc == null) {
                reportDoc = hgenerator.metaBuilder(pdfParam);
                final String uuid = reportService.reportSave(reportDoc);
                reportDoc.setUuid(uuid);
                hgenerator.submit(pdfParam);
            }

            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Timeout is in milliseconds and defaults to 30 * 1024 = 30720 ms. With a 512 ms sleep
            // between polls, that allows about 60 store loads.
            final int timeout = XParamUtils.getInteger("timeout", params, 30 * 1024);
            // poll the report store until the queued generation finishes or the timeout (ms) elapses
            final String reportID = reportDoc.getReportID();
            long start = System.currentTimeMillis();
            // Each pass loads the report into the shared output buffer. Status 2 hands the bytes
            // to the subclass, status 1 fails at once, and any other status keeps waiting.
            while (timeout > System.currentTimeMillis() - start) {
                reportDoc = reportService.reportLoad(reportID, out);
                if (reportDoc != null) {
                    if (reportDoc.getStatus() == 2) {
                        return this.service(out.toByteArray(), action, params);
                    }
                    if (reportDoc.getStatus() == 1) {
                        logger.error("Pdf is not generated.");
                        throw new WebOSBOException("Pdf result generated fail.");
                    }
                }

                Thread.sleep(512);
            }

            logger.error("Pdf is not generated.");
            throw new WebOSBOException("Pdf result generated fail.");

        }
        catch (final Throwable e) {
            logger.warn("Template {} is not generated.", html, e);
            throw new WebOSBOException(e);
        }
    }

    /**
     *
     * @param params
     * @return the html template page name
     * @throws WebOSBOException
     */
    protected String getServicePage(final AbstractBaseAction action, final Map<String, Object> params)
            throws WebOSBOException {
        // Default hook: the template page name is the "page" request parameter; subclasses may
        // pick it another way.
        return XParamUtils.getString("page", params);
    }

    /**
     * Builds the response from the generated PDF bytes.
     *
     * @param bs
     * @param action
     * @param params
     * @return the data service result
     */
    protected abstract WebDataService service(final byte[] bs, final AbstractBaseAction action,
            final Map<String, Object> params)
                    throws WebOSBOException;
}
