/*
 * Starts report generation for one template and one report ID, and can also wait for the finished
 * file and hand it back as a download. The constructors fill a ReportParam, defaulting to
 * ReportTemplateBO and ReportDocumentBO. reportBuilder then saves report metadata and queues a job
 * with ReportGeneratorService if no report exists yet. When a download action is given, it polls
 * the result factory until a result file shows up or the timeout runs out.
 */
package com.inet.xportal.report.data;

import com.inet.xportal.report.BaseTemplate;
import com.inet.xportal.report.ReportResultFactory;
import com.inet.xportal.report.ReportTemplateFactory;
import com.inet.xportal.report.bo.ReportDocumentBO;
import com.inet.xportal.report.bo.ReportTemplateBO;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.bigqueue.ChainQueueProcess;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebScopeData;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.event.EventMessage;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;

public class ReportConvert implements EventMessage{

    private static final long serialVersionUID = -6154846641226977452L;
    
    /**
     * Carries everything the queued job needs, and is the object that is submitted.
     */
    private final ReportParam params;
    /**
     * Null means the job goes to the service's own queue, not to a chained queue.
     */
    private final ChainQueueProcess chainProcess;
    
    /**
     * Leaves every ID and factory class unset, so reportBuilder would find no factories unless the
     * params are filled some other way.
     */
    public ReportConvert() {
	super();
	params = new ReportParam();
	chainProcess = null;
    }
    
    public ReportConvert(WebScopeData context, String site,String templateID,String reportID, String reportPath) {
	this(ReportTemplateBO.class,ReportDocumentBO.class, null, context, site,templateID,reportID,reportPath);
    }
    
    public ReportConvert(ChainQueueProcess chainQueue,WebScopeData context, String site,String templateID,String reportID, String reportPath) {
	this(ReportTemplateBO.class,ReportDocumentBO.class, chainQueue, context, site,templateID,reportID,reportPath);
    }
    
    public ReportConvert(Class<? extends ReportTemplateFactory> tmplClass, WebScopeData context, String site,String templateID,String reportID, String reportPath) {
	this(tmplClass,ReportDocumentBO.class, null, context, site,templateID,reportID,reportPath);
    }
    
    public ReportConvert(Class<? extends ReportTemplateFactory> tmplClass, ChainQueueProcess chainQueue, WebScopeData context, String site,String templateID,String reportID, String reportPath) {
	this(tmplClass,ReportDocumentBO.class, chainQueue, context, site,templateID,reportID,reportPath);
    }
    
    public ReportConvert(Class<? extends ReportTemplateFactory> tmplClass,Class<? extends ReportResultFactory> result, WebScopeData context, String site,String templateID,String reportID, String reportPath) {
	this(tmplClass,result, null, context, site,templateID,reportID,reportPath);
    }
    
    /**
     * All other constructors delegate here. reportPath is where the temporary result file is
     * written.
     */
    public ReportConvert(Class<? extends ReportTemplateFactory> tmplClass, Class<? extends ReportResultFactory> result, ChainQueueProcess chainQueue,WebScopeData context, String site,String templateID,String reportID, String reportPath) {
	params = new ReportParam(site, reportPath);
	chainProcess = chainQueue;
	params.setTemplateID(templateID);
	params.setReportDataUUID(reportID);
	params.setReportTmpl(tmplClass);
	params.setReportResult(result);
	params.setContext(context);
    }
    
    public final Object reportBuilder(Logger logger){
	return reportBuilder(null, null, logger);
    }
    
    /**
     * Returns the report ID when there is no action, when a factory is missing, on failure, or on
     * timeout. Otherwise it returns what action.service returns, or a FileStreamSignal.
     */
    public final Object reportBuilder(FileDownloadAction action,Map<String, Object> dataMap, Logger logger) {
	if(action!=null && action.getWebScope()!=null) {
	    // Uses a copy of the action's web scope in place of the one given to the constructor.
	    params.setContext(action.getWebScope().copeScope());
	}
	// Entries from dataMap replace params with the same key.
	if(!CollectionUtils.isEmpty(dataMap))params.getParams().putAll(dataMap);
	
	
	// Example: reportPath /tmp and report ID abc give /tmp/abc-result.tmp. A leftover file is
	// deleted first, so only a freshly loaded result is served.
	File tmp = new File(params.getReportPath(), params.getReportDataUUID() + "-result.tmp");
	if (tmp.exists()) {
	    tmp.delete();
	}
	
	String reportID = params.getReportDataUUID();
	
	try {
	    ReportGeneratorService service = WebContext.INSTANCE.cache().getBean(ReportGeneratorService.class);
	    
	    ReportResultFactory facResult = service.getReportResult(params.getReportResult());
	    if(facResult==null) {
		logger.warn("Report result implementation {} is not found.", params.getReportResult());
		return reportID;
	    }
	    ReportTemplateFactory facTemplate = service.getReportTmpl(params.getReportTmpl());
	    if(facTemplate==null) {
		logger.warn("Report template implementation {} is not found.", params.getReportTmpl());
		return reportID;
	    }
	    
	    ReportDocument report = facResult.reportStatus(params.getReportDataUUID());
	    
	    // Only a report with no stored status triggers a new job. If the template is missing, no
	    // metadata is saved, but the job is still submitted, and execute then gives up when it
	    // cannot load the template.
	    if(report==null) {
		BaseTemplate tmpl = facTemplate.load(params.getTemplateID(), params.getSite(), null);
		logger.debug("Template {} meta" ,tmpl);
		if(tmpl!=null) {
		    report = service.metaBuilder(params, tmpl);
		    report.setUuid(facResult.reportSave(report));
		}
		if(chainProcess==null) {
		    service.submit(params);
		} else {
		    service.submit(chainProcess, params);
		}
	    }
	    // without an action the report is only queued
	    if(action==null)return reportID;

	    // The default is 1024 * 30 = 30720 ms. With a 512 ms sleep, that is about 60 polls.
	    int timeout = XParamUtils.getInteger("timeout", action.getRequestParams(), Integer.valueOf(1024*30));
	    long startTime = System.currentTimeMillis();
	    while(timeout>(System.currentTimeMillis()-startTime)) {
		report = facResult.reportLoad(params.getReportDataUUID(), tmp);
		// A result file on disk is served at once. Status 1 with no file ends the wait with a
		// FileStreamSignal.
		if(report!=null) {
		    if(tmp.exists()) {
			return action.service(false, report.getMimetype(), report.reportFullName(), tmp);
		    } else if(report.getStatus()==1) {
			//Streaming Event
			return new FileStreamSignal();
		    }
		}
		Thread.sleep(512);
	    }
	} catch (Throwable e) {
	    logger.warn("Report generation fail.",e);
	}finally {
	    // The file is deleted even after it has been passed to action.service, so serving must
	    // read it within that call.
	    if (tmp.exists()) {
		tmp.delete();
	    }
	}
	return reportID;
    }
}
