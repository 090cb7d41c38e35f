/*
 * Turns a published analytics back into a draft when notInUsed reports it free. It runs the widget
 * deployer for it, clears the published flag and saves the record. A draft, or a published
 * analytics that is in use, is returned unchanged without any violation.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.widget.OlapBIWidgetDeploy;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * OLAP Analytics make it unpublished
 *
 */
@Named("olapanalyticsunpublished")
@XPortalDataService(roles = "$user_analytic", description = "Olap Analytics service")
@XPortalPageRequest(uri = "olapanalytics/unpublished", inherit = true, transaction = true, result = "json-xstream")
public class OlapAnalyticsUnpublishedDataservice extends OlapAnalyticsAbstraction {
    @Override
    protected WebDataService service(String organId, List<String> ids, List<String> pageIds, OlapAnalytics olapAnalytics, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        // Because of short-circuit evaluation, notInUsed is consulted only for published
        // analytics.
        if (olapAnalytics.isPublished() && notInUsed(olapAnalytics.getUuid())) {
            new OlapBIWidgetDeploy(analyticsBO).execute(
                    action.getServletContext(),
                    action.getSiteID(),
                    olapAnalytics.getUuid(),
                    "biolaptics",
                    OlapBIWidgetDeploy.widgetName(olapAnalytics)
            );

            // The flag is cleared only after the deployer has run. The update then stores the
            // whole analytics under its uuid.
            olapAnalytics.setPublished(false);
            analyticsBO.update(olapAnalytics.getUuid(), olapAnalytics);
        }

        return new ObjectWebDataservice(olapAnalytics);
    }
}
