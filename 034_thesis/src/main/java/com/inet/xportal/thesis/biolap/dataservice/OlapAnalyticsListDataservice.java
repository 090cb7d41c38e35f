/*
 * Returns one page of the organization's analytics records as a SearchDTO.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.biolap.query.AnalyticsBase;
import com.inet.xportal.thesis.bo.OlapAnalyticsBO;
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
 * OLAP Analytics list analytics of the organization page by page
 *
 */
@Named("olapanalyticslist")
@XPortalDataService(roles = "$user_analytic", description = "Olap Analytics service")
@XPortalPageRequest(uri = "olapanalytics/list", inherit = true, result = "json-xstream")
public class OlapAnalyticsListDataservice extends AnalyticsBase {
    @Inject
    private OlapAnalyticsBO analyticsBO;

    @Override
    protected WebDataService service(String organId, List<String> ids, List<String> pageIds, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        int pageSize = getPageSize(map);
        // The offset is the page size times the page number, so with size 20 and page number 2 the
        // query starts at record 40.
        int offset = pageSize * getPageNumber(map);

        SearchDTO result = analyticsBO.query(organId, offset, pageSize);

        // A null result from the query becomes an empty SearchDTO, so the client always receives
        // an object.
        if (result == null) {
            result = new SearchDTO();
        }

        return new ObjectWebDataservice(result);
    }
}
