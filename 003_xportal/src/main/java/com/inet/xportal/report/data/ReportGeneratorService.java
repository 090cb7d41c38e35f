/*
 * Runs queued report jobs: each job's ReportParam names a template factory, a result factory, a
 * template ID and a report ID. execute loads the template into a temporary file and fills it with
 * the params. Docx or ODT templates go through the document builder, and any other type through
 * the spreadsheet builder. The output is stored through the result factory. The status field
 * drives the flow: metaBuilder creates records with status 0, execute handles only missing or
 * status-0 reports, sets 2 before storing a finished file, and sets 1 on any failure.
 */
package com.inet.xportal.report.data;

import com.inet.xportal.common.utils.ODFUtil;
import com.inet.xportal.nosql.web.bo.SQLMagicBase;
import com.inet.xportal.report.BaseTemplate;
import com.inet.xportal.report.ReportResultFactory;
import com.inet.xportal.report.ReportTemplateFactory;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.report.utils.ReportBuilder;
import com.inet.xportal.web.bigqueue.BizQueueAbstract;
import com.inet.xportal.web.bigqueue.QueueBusiness;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebScopeData;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.StringUUID;

import java.io.File;

import javax.inject.Named;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("ReportGeneratorService")
@SuppressWarnings("hiding")
public class ReportGeneratorService extends BizQueueAbstract {

    private final static Logger logger = LoggerFactory.getLogger(ReportGeneratorService.class);

    /**
     * Looks up the factory bean by class in the web context cache. The callers here treat a null
     * result as a missing implementation.
     */
    public final ReportTemplateFactory getReportTmpl(Class<? extends ReportTemplateFactory> clazz){
	return WebContext.INSTANCE.cache().getBean(clazz);
    }

    public final ReportResultFactory getReportResult(Class<? extends ReportResultFactory> clazz){
	return WebContext.INSTANCE.cache().getBean(clazz);
    }

    /**
     * Example: template name invoice.xlsx with params reportName=March gives the report name
     * March. An empty reportName keeps invoice.xlsx.
     */
    public ReportDocument metaBuilder(ReportParam params, BaseTemplate data) {
	ReportDocument doc = new ReportDocument();
	doc.setReportID(params.getReportDataUUID());
	doc.setSite(params.getSite());
	doc.setMimetype(data.getMimetype());
	doc.setReportName(data.getName());
	if(params.getParams()!=null && params.getParams().containsKey("reportName")){
	    String reportName = (String)params.getParams().get("reportName");
	    if(StringUtils.hasLength(reportName)) {
		doc.setReportName(reportName);
	    }
	}

	// Only site, path and the free params are stored, as Base64 of their JSON. Template ID,
	// factory classes and web scope are left out.
	ReportParam param = new ReportParam(params.getSite(), params.getReportPath());
	if(!CollectionUtils.isEmpty(params.getParams()))param.getParams().putAll(params.getParams());
	doc.setParameter(Base64.encodeToString(JSONUtils.toString(param).getBytes()));

	doc.setStatus(0);
	doc.setTemplateID(params.getTemplateID());
	doc.setCreated(System.currentTimeMillis());
	return doc;
    }
    
    /**
     * Copies the caller's request scope into a factory that is an SQLMagicBase with a request
     * scope, so database work in the job runs with that scope. Any other factory is left as is.
     */
    private void context(ReportTemplateFactory facory, WebScopeData context) {
	if(facory!=null && context!=null && facory instanceof SQLMagicBase && 
		((SQLMagicBase)facory).getWebRequestScope()!=null) {
	    ((SQLMagicBase)facory).getWebRequestScope().writeScope(context);
	}
    }
    
    private void context(ReportResultFactory facory, WebScopeData context) {
	if(facory!=null && context!=null && facory instanceof SQLMagicBase && 
		((SQLMagicBase)facory).getWebRequestScope()!=null) {
	    ((SQLMagicBase)facory).getWebRequestScope().writeScope(context);
	}
    }

    /**
     * obj[0] must be a ReportParam, otherwise the cast throws.
     */
    @Override
    public void execute(Object... obj) throws Exception {
	if(obj!=null && obj.length>0) {
	    ReportParam params = (ReportParam)obj[0];
	    ReportTemplateFactory facTemplate = getReportTmpl(params.getReportTmpl());
	    if(facTemplate==null) {
		logger.warn("Report template implementation {} is not found.", params.getReportTmpl());
		return;
	    }
	    ReportResultFactory facResult = getReportResult(params.getReportResult());
	    if(facResult==null) {
		logger.warn("Report result implementation {} is not found.", params.getReportResult());
		return;
	    }
	    ReportDocument doc = facResult.reportStatus(params.getReportDataUUID());
	    if(doc==null || doc.getStatus()==0) {
		context(facResult, params.getContext());
		context(facTemplate, params.getContext());
		// The input name is unique per run, while the output name is keyed by report ID, so two
		// runs of one report share an output path.
		File input = new File(params.getReportPath(), StringUUID.uniqueToken() +".tmp");
		File output = new File(params.getReportPath(), params.getReportDataUUID() +"-dest.tmp");
		try {
		    logger.debug("Load report template {} to {}", params.getTemplateID(), input.getAbsoluteFile());
		    BaseTemplate tmpl = facTemplate.load(params.getTemplateID(), params.getSite(), input);
		    logger.debug("Template {}  to file {}", tmpl, input.length());
		    // An empty template file skips building without changing the status.
		    if(tmpl!=null && input.exists() && input.length()>0) {
			if(doc==null) {
			    logger.debug("Map bean data from services");
			    doc = metaBuilder(params, tmpl);
			    doc.setUuid(facResult.reportSave(doc));
			}
			logger.debug("Template is saved report {} and report converting...",doc.getReportID());
			if(ODFUtil.isDocx(tmpl.getMimetype())||ODFUtil.isOdt(tmpl.getMimetype())) {
			    ReportBuilder.reportDocBuilder(params.getContext(), params.getParams(), doc, input, output);
			}else {
			    // A template version of 2 adds the JXLS2 flag to the params the spreadsheet
			    // builder receives.
			    if(tmpl.getVersion()==2) {
				params.getParams().put("JXLS2", true);
			    }
			    ReportBuilder.reportXlsBuilder(params.getContext(), params.getParams(), doc, input, output);
			}
			logger.debug("Status {} and file: {}", doc.getStatus(), output);
			// An empty or missing output is recorded as status 1.
			if(output.exists() && output.length()>0) {
			    logger.debug("Save report data.");
			    try {
				doc.setStatus(2);
				facResult.reportStatus(doc, output, tmpl.getMimetype());
			    }catch(Throwable th){
				logger.warn("Error: {}",th);
				facResult.reportStatus(params.getReportDataUUID(), 1);
			    }
			} else {
			    facResult.reportStatus(params.getReportDataUUID(), 1);
			}
		    }
		} catch (Throwable e) {
		    logger.warn("Exception: {}",e);
		    facResult.reportStatus(params.getReportDataUUID(), 1);
		}finally {
		    // Both temporary files are removed on every path, including failures.
		    if(input.exists()) {
			input.delete();
		    }
		    if(output.exists()) {
			output.delete();
		    }
		}
	    }
	}else {
	    logger.warn("Report parameter is not found.");
	}
    }

    @Override
    protected Class<? extends QueueBusiness> bizClass() {
	return ReportGeneratorService.class;
    }
}
