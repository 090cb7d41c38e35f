/*
 * Content business facade registered under the name CloudSphereBF and the content context
 * CloudSphere, whose constructor hands the injected NoSQLSphereProvider configuration to
 * MagicContentBF.
 */
package com.inet.xportal.sphere.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudSphereBF")
@ContentContext(context = "CloudSphere")
public class CloudSphereBF extends MagicContentBF {

    @Inject
    protected CloudSphereBF(@ApplicationContext(context = "NoSQLSphereProvider") NoSQLConfigProvider noSQLConfigProvider) {
        super(noSQLConfigProvider);
    }
}
