/*
 * Singleton analytics configuration that reads its settings through CloudConfigAbstraction, backed
 * by the "CloudPairValue" pair-value service under the name "cloud-analytics-config" with the
 * "cloud-analytics.properties" file, and turns two retention settings into integers.
 */
package com.inet.xportal.analysis.web.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.util.XParamUtils;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@ApplicationContext(context = CloudAnalyticsConfig.CONTEXT)
@Named(CloudAnalyticsConfig.CONTEXT)
@Singleton
public class CloudAnalyticsConfig extends CloudConfigAbstraction {

    static final String CONTEXT = "CloudAnalyticsConfig";

    @Inject
    public CloudAnalyticsConfig( @ContentContext(context = "CloudPairValue") AbstractPairValueBO paireValueService ) {
        super( paireValueService, "cloud-analytics-config", "cloud-analytics.properties" );
    }

    /**
     * Months the page statistics are kept (cleanup scheduler): "analytics.page.expired", 6 by default.
     */
    public int datexpired() {
        return XParamUtils.getInteger( getProperty( "analytics.page.expired", "6" ), 6 );
    }

    /**
     * Weeks the request log is kept (cleanup scheduler): "analytics.log.expired", 4 by default.
     */
    public int logexpired() {
        return XParamUtils.getInteger( getProperty( "analytics.log.expired", "4" ), 4 );
    }

}
