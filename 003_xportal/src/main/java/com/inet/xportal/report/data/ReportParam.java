/*
 * Holds the settings for one report job, passed from ReportConvert through the queue to
 * ReportGeneratorService: site, working directory, template and report IDs, the two factory
 * classes, free-form params and the caller's web scope.
 */
package com.inet.xportal.report.data;

import com.inet.xportal.report.ReportResultFactory;
import com.inet.xportal.report.ReportTemplateFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebScopeData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportParam implements Serializable{

    private static final long serialVersionUID = 1259522951986561181L;

    private String site;
    /**
     * Defaults to the system temp path. The two-argument constructor overwrites it, even with
     * null.
     */
    private String reportPath = WebContext.INSTANCE.tmpSystemPath();
    private String templateID;
    private String reportDataUUID;
    private Class<? extends ReportTemplateFactory> reportTmpl;
    private Class<? extends ReportResultFactory> reportResult;
    /**
     * Never null. getParams returns this live map, and callers add entries to it directly, for
     * example the merged request data or the JXLS2 flag.
     */
    private final Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Written into the factories' request scope by ReportGeneratorService before the report is
     * built.
     */
    private WebScopeData context;
    
    public ReportParam() {
	super();
    }
    
    public ReportParam(String site, String reportPath) {
	super();
	this.site = site;
	this.reportPath = reportPath;
    }
    
    public void setSite(String site) {
        this.site = site;
    }
    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }
    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }
    public void setReportDataUUID(String reportDataUUID) {
        this.reportDataUUID = reportDataUUID;
    }
    public void setReportTmpl(Class<? extends ReportTemplateFactory> reportTmpl) {
        this.reportTmpl = reportTmpl;
    }
    public void setReportResult(Class<? extends ReportResultFactory> reportResult) {
        this.reportResult = reportResult;
    }
    public void setContext(WebScopeData context) {
        this.context = context;
    }
    public String getSite() {
        return site;
    }
    public String getReportPath() {
        return reportPath;
    }
    public String getTemplateID() {
        return templateID;
    }
    public String getReportDataUUID() {
        return reportDataUUID;
    }
    public Class<? extends ReportTemplateFactory> getReportTmpl() {
        return reportTmpl;
    }
    public Class<? extends ReportResultFactory> getReportResult() {
        return reportResult;
    }
    public Map<String, Object> getParams() {
        return params;
    }
    public WebScopeData getContext() {
        return context;
    }
}
