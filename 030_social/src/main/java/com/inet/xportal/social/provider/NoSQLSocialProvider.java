/*
 * Supplies a NoSQL provider for the sphere-social-database context, built on the CloudSocialConfig
 * settings injected through its constructor.
 */
package com.inet.xportal.social.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context = "NoSQLSocialProvider")
@XPortalBigData(context = "sphere-social-database")
public class NoSQLSocialProvider extends NoSQLConfigProviderAbstraction {
    /**
     * Returns false in every case.
     */
    public boolean contextEnabled() {
        return false;
    }

    /**
     * The qualifier selects the CloudSocialConfig singleton, so this provider works from the same
     * settings that getSocialServer reads.
     */
    @Inject
    public NoSQLSocialProvider(@ApplicationContext(context = "CloudSocialConfig") CloudConfigAbstraction cloudConfigProvider) {
        super(cloudConfigProvider);
    }
}
