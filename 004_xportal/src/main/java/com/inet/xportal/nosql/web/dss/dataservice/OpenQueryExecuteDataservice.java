/*
 * Runs a preset query stored under a name for the opendata/query route and returns its paged
 * result as JSON.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.bo.DataSSStatementBO;
import com.inet.xportal.nosql.web.dss.DataSSBuilder;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * openquery preset query data service
 *
 */
@Named("opendataquery")
@XPortalDataService(roles = "$firm_dssdata", description = "OpenQuery service")
@XPortalPageRequest(uri = "opendata/query", inherit = true, expose = 1, result = "json-xstream")
public class OpenQueryExecuteDataservice extends DataServiceMarker {

    @Inject
    private DataSSStatementBO sttmBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        String name = XParamUtils.getString("name", params);
        if (StringUtils.hasLength(name)) {
            // The statement store turns the name into a query builder for the caller's organ; a
            // null builder means no preset matched.
            DataSSBuilder builder = sttmBO.sqlBuilder(action.getOrganId(), name);
            if (builder != null) {
                // The builder is restricted by the inherited roles value before it runs. The query
                // then runs through the dss proxy with the request's page offset and size.
                builder.restrict(roles);
                return new ObjectWebDataservice(SiteProfileUtil.dssProxy().openquery(builder, getPageOffset(params), getPageSize(params)));
            }
        }
        // A missing name or an unknown preset returns an empty JSON object rather than an error.
        return new ObjectWebDataservice(new JSONObject());
    }

}
