/*
 * Supplies the NoSQL configuration for the "cms-database" big-data context, registered as the
 * NoSQLCMSProvider application context. It is built from the injected CloudSphereConfig cloud
 * configuration, and contextEnabled always returns false.
 */
package com.inet.xportal.cms.web.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context = "NoSQLCMSProvider")
@XPortalBigData(context = "cms-database")
public class NoSQLCMSProvider extends NoSQLConfigProviderAbstraction {
    
    @Inject
    public NoSQLCMSProvider(@ApplicationContext(context = "CloudSphereConfig") CloudConfigAbstraction cloudConfig) {
        super(cloudConfig);
    }

    public boolean contextEnabled() {
        return false;
    }
    
}
