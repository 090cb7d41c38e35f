/*
 * Registers a NoSQL configuration provider for the icloud-unifiedpush big-data context, built on
 * the UnifiedPushConfig settings.
 */
package com.inet.xportal.module.web.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context = "UnifiedPushProvider")
@XPortalBigData(context = "icloud-unifiedpush")
public class UnifiedPushProvider extends NoSQLConfigProviderAbstraction {

    @Inject
    protected UnifiedPushProvider(@ApplicationContext(context = "UnifiedPushConfig") final CloudConfigAbstraction cloudConfig) {
        super(cloudConfig);
    }

    /**
     * Always false, whatever the configuration holds, so this provider reports its context as
     * disabled.
     */
    public boolean contextEnabled() {
        return false;
    }

}
