package com.inet.xportal.report.dataservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.ReportOutput;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.inject.Inject;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.exception.DRException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A report made with DynamicReports (JasperReports) for the request's site. The subclass lays the
 * report out on the builder (or names a JRXML template and its data source) and names the export
 * file; the report is exported in the format of the file's extension (pdf, xls, xlsx, docx, csv,
 * txt, else html) and answered in the output's content.
 */
public abstract class JasperReportAbstraction extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(JasperReportAbstraction.class);

    @Inject
    private SiteBO siteBO;

    /**
     * Lays out the report on the builder and returns the output to export it to.
     */
    protected abstract ReportOutput reportBuilder(SiteDataModel site, JasperReportBuilder builder, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException;

    /**
     * The header of the report: the organization (firm context) of the site.
     */
    protected String headerBuilder(SiteDataModel site, AbstractBaseAction action, Map<String, Object> params) {
        return site == null ? "" : site.getFirmContext();
    }

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        SiteDataModel site = siteBO.load(action.getSiteID());
        JasperReportBuilder builder = DynamicReports.report();
        ReportOutput output = reportBuilder(site, builder, action, params);
        String file = output.getExportFile() == null ? "" : output.getExportFile();
        String format = file.contains(".") ? file.substring(file.lastIndexOf('.') + 1).toLowerCase() : "html";
        if (output.getMimetype() == null) {
            output.setMimetype(MimeTypeUtil.getMimeTypeByFile(file));
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            if (output.getTemplate() != null) {
                builder.setTemplateDesign(output.getTemplate());
            }
            if (output.getDataSource() != null) {
                builder.setDataSource(output.getDataSource());
            }
            if ("pdf".equals(format)) {
                builder.toPdf(stream);
            } else if ("xls".equals(format)) {
                builder.toXls(stream);
            } else if ("xlsx".equals(format)) {
                builder.toXlsx(stream);
            } else if ("docx".equals(format)) {
                builder.toDocx(stream);
            } else if ("csv".equals(format)) {
                builder.toCsv(stream);
            } else if ("txt".equals(format)) {
                builder.toText(stream);
            } else {
                builder.toHtml(stream);
            }
        } catch (DRException ex) {
            logger.error("Report {} is not generated: {}", file, ex.getMessage());
            throw new WebOSBOException(ex.getMessage(), ex);
        }
        output.setContent("pdf".equals(format) || format.startsWith("xls") || "docx".equals(format)
                ? Base64.getEncoder().encodeToString(stream.toByteArray())
                : new String(stream.toByteArray(), StandardCharsets.UTF_8));
        return new ObjectWebDataservice(output);
    }
}
