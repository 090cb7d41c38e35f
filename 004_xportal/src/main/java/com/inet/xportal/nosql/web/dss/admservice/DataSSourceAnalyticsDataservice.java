/*
 * Runs a query over one folder of a database through the data service proxy and returns the
 * proxy's JSON reply. The data source name is looked up from the database and the chosen
 * application. A DataSSBuilder is then built for that source, database and folder.
 */
package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.nosql.web.bo.DataSSSourceBO;
import com.inet.xportal.nosql.web.dss.DataSSBuilder;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cmmservice.ApplicationAbstraction;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * {@link DataSSourceAnalyticsDataservice} Data Service
 */
@Named("opendatassanalytics")
@XPortalDataService(roles = "$subfirm_dss", description = "Data Platform service")
@XPortalPageRequest(uri = "opendatass/analytics", inherit = true, result = "json-xstream")
public class DataSSourceAnalyticsDataservice extends ApplicationAbstraction {

    /**
     * Maps a database and application name to the name of its data source.
     */
    @Inject
    private DataSSSourceBO sourceBO;

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.web.cmmservice.ApplicationAbstraction#service(java.util.List,
     *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(List<ApplicationDTO> applications, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        List<String> appnames = applicationNames(applications);
        if (!appnames.contains(action.getApplication())) {
            appnames.add(action.getApplication());
        }
        String dbname = XParamUtils.getString("dbname", params);
        String fromName = XParamUtils.getString("folder", params);
        if (StringUtils.hasLength(dbname) && StringUtils.hasLength(fromName)) {
            String appname = XParamUtils.getString("appname", params);
            // An appname that is absent or outside the allowed applications is replaced by the
            // caller's own application.
            if (!StringUtils.hasLength(appname) || !appnames.contains(appname)) {
                appname = action.getApplication();
            }
            String source = sourceBO.loadDssName(dbname, appname);
            if (StringUtils.hasLength(source)) {
                DataSSBuilder builder = new DataSSBuilder(source, dbname).from(fromName);
                // The builder's string form is the query text handed to the proxy, and the proxy's
                // reply is returned unchanged.
                return new ObjectWebDataservice(SiteProfileUtil.dssProxy().query(builder.toString(), 0, 1));
            }
        }
        // Both dbname and folder are required; without them, or without a data source name, the
        // reply is an empty JSON object rather than an error.
        return new ObjectWebDataservice(new JSONObject());
    }

}
