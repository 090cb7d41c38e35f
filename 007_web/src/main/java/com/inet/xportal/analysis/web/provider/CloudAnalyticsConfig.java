package com.inet.xportal.analysis.web.provider;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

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
        // The base receives the key "cloud-analytics-config" and the properties file name
        // "cloud-analytics.properties".
        super( paireValueService, "cloud-analytics-config", "cloud-analytics.properties" );
    }

}
