/*
 * Queue job that turns the HTML of a PdfParam into PDF bytes and stores them through a
 * ReportResultFactory found by class in the web context cache. execute first looks up the report
 * by the PdfParam's data UUID. If none exists, it saves a new record built by metaBuilder. It then
 * converts the HTML and records status 2 with the stored stream on success, or status 1 on any
 * failure. Html2PDFAbstraction also calls metaBuilder and getReportResult directly, so both sides
 * build the same record for a given UUID.
 */
package com.inet.xportal.openhtml.bo;

import com.inet.xportal.openhtml.utils.Html2PDFUtil;
import com.inet.xportal.report.ReportResultFactory;
import com.inet.xportal.report.data.ReportParam;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.web.bigqueue.BizQueueAbstract;
import com.inet.xportal.web.bigqueue.QueueBusiness;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.ByteArrayInputStream;

import javax.inject.Named;

import org.apache.pdfbox.io.IOUtils;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <strong>Queue business converting html content into a PDF report.</strong> </br>
 * </br>
 *
 */
@Named(value = "Html2PdfGenerator")
public class Html2PdfGenerator extends BizQueueAbstract {

    private static final Logger logger = LoggerFactory.getLogger(Html2PdfGenerator.class);

    /**
     * Resolves the factory as a bean from the web context cache. Callers treat a null return as
     * "implementation not found".
     */
    public final ReportResultFactory getReportResult(final Class<? extends ReportResultFactory> clazz) {
        return WebContext.INSTANCE.cache().getBean(clazz);
    }

    /**
     * Builds an unsaved report record for the request: report ID, report name and template ID are
     * all the request's pdfDataUUID. Status starts at 0, and the creation time is the current
     * clock.
     */
    public ReportDocument metaBuilder(final PdfParam request) {
        final ReportDocument doc = new ReportDocument();
        doc.setReportID(request.getPdfDataUUID());
        doc.setSite(request.getSite());
        doc.setMimetype(MimeTypeUtil.getMimeTypeByExtention("pdf"));
        doc.setReportName(request.getPdfDataUUID());

        final ReportParam param = new ReportParam(request.getSite(), request.getPdfPath());
        if (!CollectionUtils.isEmpty(request.getParams())) {
            param.getParams().putAll(request.getParams());
        }

        // The request site and PDF path, plus any extra request parameters, are serialized to JSON
        // and stored Base64-encoded as a single string parameter.
        doc.setParameter(Base64.encodeToString(JSONUtils.toString(param).getBytes()));
        doc.setStatus(0);
        doc.setTemplateID(request.getPdfDataUUID());
        doc.setCreated(System.currentTimeMillis());

        return doc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(final Object... params) throws Exception {
        // Only a single PdfParam argument is handled; any other argument count does nothing.
        if (params != null && params.length == 1) {
            final PdfParam pdfParam = (PdfParam) params[0];
            final ReportResultFactory factory = this.getReportResult(pdfParam.getPdfResult());
            if (factory == null) {
                logger.warn("Pdf result implementation {} is not found.", pdfParam.getPdfResult());
                return;
            }

            ReportDocument reportDoc = factory.reportStatus(pdfParam.getPdfDataUUID());
            // Generation runs only for a missing report or one still at status 0. Reports already
            // at 1 or 2 are left untouched, so a repeated submit does not regenerate.
            if (reportDoc == null || reportDoc.getStatus() == 0) {
                if (reportDoc == null) {
                    reportDoc = this.metaBuilder(pdfParam);
                    final String uuid = factory.reportSave(reportDoc);
                    reportDoc.setUuid(uuid);
                }

                ByteArrayInputStream in = null;
                try {
                    final byte[] bs = Html2PDFUtil.toPDF(false, pdfParam.getParams(), pdfParam.getHtmlContent());
                    // If conversion returns null or zero bytes, nothing is stored and the report
                    // keeps status 0.
                    if (bs != null && bs.length > 0) {
                        in = new ByteArrayInputStream(bs);
                        reportDoc.setStatus(2);
                        pdfParam.setStatus(2);
                        factory.reportStatus(reportDoc, in, MimeTypeUtil.getMimeTypeByExtention("pdf"));
                    }
                }
                catch (final Throwable e) {
                    // Any Throwable from conversion or storing marks the report as status 1 by its
                    // report ID. The PdfParam is also set to 1, so pollers see a failure instead
                    // of waiting.
                    factory.reportStatus(reportDoc.getReportID(), 1);
                    pdfParam.setStatus(1);
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.web.bigqueue.BizQueueAbstract#bizClass()
     */
    @Override
    protected Class<? extends QueueBusiness> bizClass() {
        // Names this class as the queue business to run for submitted items.
        return Html2PdfGenerator.class;
    }
}
