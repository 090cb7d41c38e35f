package com.inet.xportal.report;

import com.inet.xportal.web.context.WebScopeData;

/**
 * Report Scope Service Invoke.
 * <ul>
 * <li>if you need build report on background. Please build scope data</li>
 * </ul>
 *
 */
public interface ReportScopeService extends ReportService {

    /**
     * Restore report current data.
     * <ul>
     * <li>{@link WebScopeData}</li>
     * </ul>
     *
     * @param scopeData {@link WebScopeData}
     */
    void restoreScope(WebScopeData scopeData);

}
