/*
 * Deletes the analytics loaded for the request, with different steps for drafts and published
 * records. For a draft, any preview coupling is removed first, and the widget deployer runs only
 * when that removal reports true. The record is then removed. A published record is removed, after
 * the widget deployer runs, only when notInUsed reports it free. The analytics object is returned
 * in every case.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.nosql.web.bo.PagePluginSystemBO;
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

import javax.inject.Inject;
import javax.inject.Named;

/**
 * OLAP Analytics delete an analytics
 */
@Named("olapanalyticsdelete")
@XPortalDataService(roles = "$user_analytic", description = "Olap Analytics service")
@XPortalPageRequest(uri = "olapanalytics/delete", inherit = true, transaction = true, result = "json-xstream")
public class OlapAnalyticsDeleteDataservice extends OlapAnalyticsAbstraction {
    @Inject
    private PagePluginSystemBO systemBO;

    @Override
    protected WebDataService service(String organId, List<String> ids, List<String> pageIds, OlapAnalytics olapAnalytics, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        if (!olapAnalytics.isPublished()) {
            // "OlapBIPreview" is the same coupling type that the preview service writes and the
            // publish service removes.
            if (systemBO.removePreview(olapAnalytics.getUuid(), "OlapBIPreview")) {
                new OlapBIWidgetDeploy(analyticsBO).execute(
                        action.getServletContext(),
                        action.getSiteID(),
                        olapAnalytics.getUuid(),
                        "biolaptics",
                        OlapBIWidgetDeploy.widgetName(olapAnalytics)
                );
            }
            // A draft is removed whether or not a preview coupling existed.
            analyticsBO.remove(olapAnalytics.getUuid());
        } else if (notInUsed(olapAnalytics.getUuid())) {
            new OlapBIWidgetDeploy(analyticsBO).execute(
                    action.getServletContext(),
                    action.getSiteID(),
                    olapAnalytics.getUuid(),
                    "biolaptics",
                    OlapBIWidgetDeploy.widgetName(olapAnalytics)
            );
            analyticsBO.remove(olapAnalytics.getUuid());
        }

        return new ObjectWebDataservice(olapAnalytics);
    }
}
