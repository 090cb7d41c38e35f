/*
 * Lists the organization's published master queries, the same kind of master the create service
 * accepts in its charts list. The request's ids list is passed on to the query unchanged.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.biolap.query.AnalyticsBase;
import com.inet.xportal.thesis.bo.OlapMasterQueryBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * OLAP Analytics list published master queries
 *
 */
@Named("olapanalyticsmaster")
@XPortalDataService(roles = "$user_analytic", description = "Olap Analytics service")
@XPortalPageRequest(uri = "olapanalytics/master", inherit = true, result = "json-xstream")
public class OlapAnalyticsMasterDataservice extends AnalyticsBase {
    @Inject
    private OlapMasterQueryBO queryBO;

    @Override
    protected WebDataService service(String organId, List<String> ids, List<String> pageIds, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        // Both the organization and the ids list narrow the query inside queryPublished.
        SearchDTO result = queryBO.queryPublished(organId, ids);
        // A null result becomes an empty SearchDTO, so the client always receives an object.
        if (result == null) {
            result = new SearchDTO();
        }

        return new ObjectWebDataservice(result);
    }
}
