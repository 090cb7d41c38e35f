/*
 * Declares the NoSQL provider for the thesis-metadata big-data context, configured from the
 * CloudThesisConfig settings, which are injected by their application context and passed to
 * NoSQLConfigProviderAbstraction. contextEnabled is overridden to report false for this context.
 */
package com.inet.xportal.thesis.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context = "NoSQLThesisProvider")
@XPortalBigData(context = "thesis-metadata")
public class NoSQLThesisProvider extends NoSQLConfigProviderAbstraction {

    @Override
    public boolean contextEnabled() {
        return false;
    }

    @Inject
    public NoSQLThesisProvider(@ApplicationContext(context = "CloudThesisConfig") CloudConfigAbstraction cloudConfigAbstraction) {
        super(cloudConfigAbstraction);
    }
}
