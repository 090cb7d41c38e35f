/*
 * Business function registered for the CloudOoo content context and built on the NoSQLOooProvider
 * configuration; the business objects in this module ask for a MagicContentBF in that same
 * context.
 */
package com.inet.xportal.ooo.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * cloudOoo Business Function
 */
@Named("CloudOooBF")
@ContentContext(context = "CloudOoo")
public class CloudOooBF extends MagicContentBF {

    @Inject
    protected CloudOooBF(@ApplicationContext(context = "NoSQLOooProvider") NoSQLConfigProvider defaultProvider) {
        // All storage behaviour comes from MagicContentBF; this constructor only selects the
        // provider.
        super(defaultProvider);
    }
}
