/*
 * Lists the pages that carry a "PageOlapBIContext" plugin, narrowed by the request's pageIds, but
 * only when the loaded analytics is published. A draft gets an ANALYTICS_NOT_PUBLISHED violation
 * and an exception. The method is final, so subclasses cannot bypass that check.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.bo.PagePluginBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Get page areas of OLAP Analytics
 *
 */
@Named("biolappageareas")
@XPortalDataService(roles = "$user_analytic", description = "Analytics service")
@XPortalPageRequest(uri = "biolap/pageareas", inherit = true, result = "json-xstream")
public class OlapPageAreasDataservice extends OlapAnalyticsAbstraction {
    @Inject
    private PagePluginBO pageBO;

    @Override
    protected final WebDataService service(String organId, List<String> ids, List<String> pageIds, OlapAnalytics analytics, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        if (!analytics.isPublished()) {
            logger.error("Analytics is not published");
            action.getViolation().add(new ViolationDTO("ANALYTICS", "ANALYTICS", 1, "ANALYTICS_NOT_PUBLISHED"));
            throw new WebOSBOException("Bad request!");
        }

        // Apart from the published check, the analytics does not affect the query, so every
        // published analytics yields the same list for the same pageIds.
        SearchDTO result = pageBO.query("PageOlapBIContext", pageIds);

        // A null result becomes an empty SearchDTO, so the client always receives an object.
        if (result == null) {
            result = new SearchDTO();
        }

        return new ObjectWebDataservice(result);
    }
}
