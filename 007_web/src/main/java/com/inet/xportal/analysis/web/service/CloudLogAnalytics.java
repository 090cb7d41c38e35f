/*
 * Overrides the "log-request-analytics" region so that each analysed request goes straight to
 * RequestAnalyticsBO.
 */
package com.inet.xportal.analysis.web.service;

import com.inet.xportal.web.analytics.LogAnalyticService;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;

@XPortalOverride(region = "log-request-analytics")
public class CloudLogAnalytics extends LogAnalyticService {

    private final RequestAnalyticsBO analyticsBO;

    public CloudLogAnalytics() {
        // Looked up once at construction, so RequestAnalyticsBO must already be in the WebContext
        // cache when this class is created.
        analyticsBO = WebContext.INSTANCE.cache().getBean( RequestAnalyticsBO.class );
    }

    @Override
    public void analytics( RequestAnalysisMessage data ) {
        analyticsBO.analytics( data );
    }

}
