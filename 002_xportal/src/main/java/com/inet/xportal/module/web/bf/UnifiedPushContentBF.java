/*
 * Binds the inherited content frame to the NoSQL configuration injected under the
 * UnifiedPushProvider application context, and marks that frame as working against a database
 * context.
 */
package com.inet.xportal.module.web.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Business frame for variant object.
 */
@Named("UnifiedPushContentBF")
@ContentContext(context = "UnifiedPushContext")
public class UnifiedPushContentBF extends MagicContentBF {

    /**
     * The qualifier selects which NoSQLConfigProvider the container injects.
     */
    @Inject
    protected UnifiedPushContentBF(@ApplicationContext(context = "UnifiedPushProvider") NoSQLConfigProvider cfgProvider) {
        super(cfgProvider);
    }

    /**
     * Fixed true regardless of configuration.
     */
    protected boolean isDbContext() {
        return true;
    }
}
