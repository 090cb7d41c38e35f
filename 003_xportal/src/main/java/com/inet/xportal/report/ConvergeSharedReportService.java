package com.inet.xportal.report;

import com.inet.xportal.nosql.web.converge.dataservice.ConvergeSharedAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

/**
 * Converge Shared Base Report Service Invoke.
 * <ul>
 * <li>This object is shared. You can be same application site on site profile.</li>
 * <li>You need build method converge</li>
 * </ul>
 * <pre class="{@code
 * public final Object invoke(Map<String, Object> params) {
 *     return converge(getSiteProfile(params), rebuildParams(params));
 * }}
 *
 */
public abstract class ConvergeSharedReportService extends ConvergeSharedAbstraction implements ReportService {

    /**
     * By default converge receives a null site profile unless this is overridden.
     */
    protected SiteDataModel getSiteProfile(Map<String, Object> params) {
        return null;
    }

    /**
     * By default the caller's own map is passed through unchanged.
     */
    protected Map<String, Object> rebuildParams(Map<String, Object> params) {
        return params;
    }

    /**
     * Final. The profile is resolved from params before rebuildParams runs, because of
     * left-to-right argument evaluation.
     */
    @Override
    public final Object invoke(Map<String, Object> params) throws WebOSBOException {
        return converge(getSiteProfile(params), rebuildParams(params));
    }

}
