/*
 * NoSQL config provider for the unified-push data context, built on the CloudConfigAbstraction
 * registered as "UnifiedPushConfigBF" and reporting its own context as disabled.
 */
package com.inet.xportal.unifiedpush.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context = "UnifiedPushProvider")
@XPortalBigData(context = "icloud-unifiedpush")
public class UnifiedPushProvider extends NoSQLConfigProviderAbstraction {
    @Inject
    protected UnifiedPushProvider(@ApplicationContext(context = "UnifiedPushConfigBF") CloudConfigAbstraction entityCloudConfigTest) {
        super(entityCloudConfigTest);
    }

    @Override
    public boolean contextEnabled() {
        // Always false, so any caller checking contextEnabled treats this provider's context as
        // switched off.
        return false;
    }
}
