package com.inet.xportal.report;

import com.inet.xportal.nosql.web.converge.dataservice.ConvergeAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

/**
 * Converge Base Report Service Invoke.
 * <ul>
 * <li>This object is dynamic. You need create different site.</li>
 * <li>You need build method converge</li>
 * </ul>
 * <pre class="{@code
 * public final Object invoke(Map<String, Object> params) {
 *     return converge(getSiteProfile(params), rebuildParams(params));
 * }}
 *
 */
public abstract class ConvergeReportService extends ConvergeAbstraction implements ReportService {

    /**
     * Build converge type.
     * <ul>
     * <li>Default key: converge</li>
     * </ul>
     *
     * @param params input params
     * @return return converge type
     */
    protected String convergeType(Map<String, Object> params) {
        // The key is fixed to "converge". Override this to read the type from another param.
        return XParamUtils.getString("converge", params);
    }

    /**
     * By default there is no site profile, so converge receives null unless a subclass overrides
     * this.
     */
    protected SiteDataModel getSiteProfile(Map<String, Object> params) {
        return null;
    }

    /**
     * By default the caller's map is passed through unchanged, so converge sees the same map
     * instance.
     */
    protected Map<String, Object> rebuildParams(Map<String, Object> params) {
        return params;
    }

    /**
     * Final, so subclasses customise only through the hooks. Java evaluates arguments left to
     * right, so getSiteProfile sees params before rebuildParams runs.
     */
    @Override
    public final Object invoke(Map<String, Object> params) throws WebOSBOException {
        return converge(getSiteProfile(params), rebuildParams(params));
    }

}
