/*
 * Creates a new analytics record for the caller's organization from the request model. It can also
 * attach published master queries listed in a comma-separated "charts" parameter. Each accepted
 * master's dimensions are registered on the analytics, and request parameters named after those
 * dimensions become filters. The record is stored through the analytics business object and
 * returned as the JSON result. The name check runs first, so a request without a name adds a
 * violation and throws before anything is stored.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.data.OlapSource;
import com.inet.xportal.thesis.biolap.query.AnalyticsBase;
import com.inet.xportal.thesis.bo.OlapAnalyticsBO;
import com.inet.xportal.thesis.bo.OlapMasterQueryBO;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.thesis.model.OlapMasterQuery;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * OLAP Analytics create new analytics
 *
 */
@Named("olapanalyticscreate")
@XPortalDataService(roles = "$user_analytic", description = "Olap Analytics service")
@XPortalPageRequest(uri = "olapanalytics/create", inherit = true, transaction = true, xssLevel = -1, result = "json-xstream")
public class OlapAnalyticsCreateDataservice extends AnalyticsBase {
    @Inject
    private OlapMasterQueryBO queryBO;
    @Inject
    private OlapAnalyticsBO analyticsBO;

    @Override
    protected WebDataService service(String organId, List<String> ids, List<String> pageIds, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        OlapAnalytics olapAnalytics = action.getModel(OlapAnalytics.class);

        // hasLength rejects both a null and an empty name, and both give the same
        // QUERY_NAME_MISSED violation.
        if (!StringUtils.hasLength(olapAnalytics.getName())) {
            logger.error("Query name is required.");
            action.getViolation().add(new ViolationDTO("QUERY_NAME", "QUERY_NAME", 1, "QUERY_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        olapAnalytics.setOrganId(organId);

        // Without a "charts" parameter the analytics is saved with no masters, dimensions or
        // filters.
        String charts = XParamUtils.getString("charts", map);
        if (StringUtils.hasLength(charts)) {
            Map<String, String> dim = new HashMap<>();
            for (String chartId : charts.split(",")) {
                // The probe source holds only the id, so the contains check below relies on
                // OlapSource's equals to spot a master already added.
                OlapSource source = new OlapSource();
                source.setOlapID(chartId);
                // The load is scoped to the caller's organization. Ids that resolve to nothing, to
                // an unpublished master or to a master already in the list are skipped without a
                // violation.
                OlapMasterQuery master = queryBO.loadByOrgId(chartId, organId);
                if (master != null && master.isPublished() && !olapAnalytics.getMasters().contains(source)) {
                    source.setOlapDatasource(master.getDatasource());
                    source.setOlapName(master.getName());
                    olapAnalytics.getMasters().add(source);

                    if (!CollectionUtils.isEmpty(master.getDimensions())) {
                        for (String key : master.getDimensions().keySet()) {
                            // With datasource "sales" and key "region", dim maps "sales_region" to
                            // "sales#region", and the dimension is registered under
                            // "sales#region".
                            String search = master.getDatasource() + "#" + key;
                            dim.put(master.getDatasource() + "_" + key, search);
                            olapAnalytics.dimension(search, master.getDimensions().get(key));
                        }
                    }
                }
            }

            // Filters are read only after all masters are processed. A parameter "sales_region"
            // with a value becomes a filter on "sales#region", and an empty value adds no filter.
            for (String search : dim.keySet()) {
                String filter = XParamUtils.getString(search, map);
                if (StringUtils.hasLength(filter)) {
                    olapAnalytics.filter(dim.get(search), filter);
                }
            }
        }

        // Only this call persists the record; everything above only fills the in-memory model.
        analyticsBO.add(olapAnalytics);

        return new ObjectWebDataservice(olapAnalytics);
    }
}
