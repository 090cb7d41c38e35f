package com.inet.xportal.report.bo;

import com.inet.xportal.report.ReportResultFactory;
import com.inet.xportal.report.ReportTemplateFactory;
import com.inet.xportal.report.data.ReportConvert;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.bigqueue.ChainQueueProcess;
import com.inet.xportal.web.context.WebScopeData;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report builder latest.
 * <p>
 * Every request is handed to a {@link ReportConvert}. The report ID is taken from the
 * <b>reportID</b> param, or a new unique token when missing.
 * </p>
 */
@Named("ReportBuilderBO")
public class ReportBuilderBO {

    /**
     * Passed into every ReportConvert, so report build logging goes through this class's logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ReportBuilderBO.class);

    /**
     * Build by report engine.
     *
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(WebScopeData scopeData, String site, String templateID, String reportPath,
                               Map<String, Object> params) throws WebOSBOException {
        // Without a download action. Delegates with a null FileDownloadAction.
        return reportBuilder(scopeData, site, templateID, reportPath, null, params);
    }

    /**
     * Build by report engine.
     *
     * @param process {@link ChainQueueProcess}
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(ChainQueueProcess process, WebScopeData scopeData, String site, String templateID, String reportPath,
                               Map<String, Object> params) throws WebOSBOException {
        // Same as the overload without a process, but the queue process is forwarded. The action
        // is null.
        return reportBuilder(process, scopeData, site, templateID, reportPath, null, params);
    }

    /**
     * Build by report engine.
     *
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param action {@link FileDownloadAction}
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(WebScopeData scopeData, String site, String templateID, String reportPath,
                               FileDownloadAction action, Map<String, Object> params) throws WebOSBOException {
        // The report ID is resolved before the ReportConvert is built, so a caller-supplied
        // "reportID" param wins over a generated token.
        return reportBuilder(action, new ReportConvert(scopeData, site, templateID, reportID(params), reportPath), params);
    }

    /**
     * Build by report engine.
     *
     * @param process {@link ChainQueueProcess}
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param action {@link FileDownloadAction}
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(ChainQueueProcess process, WebScopeData scopeData, String site, String templateID, String reportPath, FileDownloadAction action,
                               Map<String, Object> params) throws WebOSBOException {
        // Same as the action overload above, with the queue process also handed to ReportConvert.
        return reportBuilder(action, new ReportConvert(process, scopeData, site, templateID, reportID(params), reportPath), params);
    }

    /**
     * Build by report engine.
     *
     * @param templateClass {@link ReportTemplateFactory} class
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(Class<? extends ReportTemplateFactory> templateClass, WebScopeData scopeData,
                               String site, String templateID, String reportPath,
                               Map<String, Object> params) throws WebOSBOException {
        // Template-class variant without a download action. Delegates with a null action.
        return reportBuilder(templateClass, scopeData, site, templateID, reportPath, null, params);
    }

    /**
     * Build by report engine.
     *
     * @param templateClass {@link ReportTemplateFactory} class
     * @param process {@link ChainQueueProcess}
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(Class<? extends ReportTemplateFactory> templateClass, ChainQueueProcess process, WebScopeData scopeData,
                               String site, String templateID, String reportPath,
                               Map<String, Object> params) throws WebOSBOException {
        // Template-class and process variant without a download action. Delegates with a null
        // action.
        return reportBuilder(templateClass, process, scopeData, site, templateID, reportPath, null, params);
    }

    /**
     * Build by report engine.
     *
     * @param templateClass {@link ReportTemplateFactory} class
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param action {@link FileDownloadAction}
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(Class<? extends ReportTemplateFactory> templateClass, WebScopeData scopeData, String site, String templateID, String reportPath,
                               FileDownloadAction action, Map<String, Object> params) throws WebOSBOException {
        // The template factory class goes to ReportConvert. The result factory is not chosen here.
        return reportBuilder(action, new ReportConvert(templateClass, scopeData, site, templateID, reportID(params), reportPath), params);
    }

    /**
     * Build by report engine.
     *
     * @param templateClass {@link ReportTemplateFactory} class
     * @param process {@link ChainQueueProcess}
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param action {@link FileDownloadAction}
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(Class<? extends ReportTemplateFactory> templateClass, ChainQueueProcess process, WebScopeData scopeData, String site, String templateID, String reportPath, FileDownloadAction action,
                               Map<String, Object> params) throws WebOSBOException {
        // Template factory class and queue process both go to ReportConvert. The result factory is
        // not chosen here.
        return reportBuilder(action, new ReportConvert(templateClass, process, scopeData, site, templateID, reportID(params), reportPath), params);
    }

    /**
     * Build by report engine.
     *
     * @param templateClass {@link ReportTemplateFactory} class
     * @param resultClass {@link ReportResultFactory} class
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(Class<? extends ReportTemplateFactory> templateClass,
                               Class<? extends ReportResultFactory> resultClass,
                               WebScopeData scopeData, String site, String templateID,
                               String reportPath, Map<String, Object> params) throws WebOSBOException {
        // Template and result factory variant without a queue process. Delegates with a null
        // process.
        return reportBuilder(templateClass, resultClass, null, scopeData, site, templateID, reportPath, params);
    }

    /**
     * Build by report engine.
     *
     * @param templateClass {@link ReportTemplateFactory} class
     * @param resultClass {@link ReportResultFactory} class
     * @param process {@link ChainQueueProcess}
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(Class<? extends ReportTemplateFactory> templateClass,
                               Class<? extends ReportResultFactory> resultClass,
                               ChainQueueProcess process,
                               WebScopeData scopeData, String site, String templateID,
                               String reportPath, Map<String, Object> params) throws WebOSBOException {
        // Template, result factory and process variant without a download action. Delegates with a
        // null action.
        return reportBuilder(templateClass, resultClass, process, scopeData, site, templateID, reportPath, null, params);
    }

    /**
     * Build by report engine.
     *
     * @param templateClass {@link ReportTemplateFactory} class
     * @param resultClass {@link ReportResultFactory} class
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param action {@link FileDownloadAction}
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(Class<? extends ReportTemplateFactory> templateClass,
                               Class<? extends ReportResultFactory> resultClass,
                               WebScopeData scopeData, String site, String templateID, String reportPath,
                               FileDownloadAction action, Map<String, Object> params) throws WebOSBOException {
        // Template and result factory variant with an action but no queue process. Delegates with
        // a null process.
        return reportBuilder(templateClass, resultClass, null, scopeData, site, templateID, reportPath, action, params);
    }

    /**
     * Build by report engine.
     *
     * @param templateClass {@link ReportTemplateFactory} class
     * @param resultClass {@link ReportResultFactory} class
     * @param process {@link ChainQueueProcess}
     * @param scopeData {@link WebScopeData}
     * @param site
     * @param templateID
     * @param reportPath
     * @param action {@link FileDownloadAction}
     * @param params report params
     * @return report builder result.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public Object reportBuilder(Class<? extends ReportTemplateFactory> templateClass,
                               Class<? extends ReportResultFactory> resultClass,
                               ChainQueueProcess process,
                               WebScopeData scopeData, String site, String templateID, String reportPath,
                               FileDownloadAction action, Map<String, Object> params) throws WebOSBOException {
        // The fullest overload. Every factory class, the process and the resolved report ID go to
        // ReportConvert.
        return reportBuilder(action, new ReportConvert(templateClass, resultClass, process, scopeData, site, templateID,
                reportID(params), reportPath), params);
    }

    /**
     * Every public overload ends here. The return value is whatever ReportConvert.reportBuilder
     * yields. This method declares no checked exception.
     */
    private Object reportBuilder(FileDownloadAction action, ReportConvert convert, Map<String, Object> params) {
        return convert.reportBuilder(action, params, logger);
    }

    /**
     * With "reportID"="r1" in params the result is "r1". Without it, every call gets a new token,
     * so calls without the key do not share a report ID. The fallback token is generated even when
     * the key is present, because the argument is evaluated eagerly.
     */
    private String reportID(Map<String, Object> params) {
        return XParamUtils.getString("reportID", params, StringUUID.uniqueToken());
    }

}
