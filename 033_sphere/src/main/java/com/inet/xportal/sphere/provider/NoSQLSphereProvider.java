/*
 * NoSQL configuration provider bound to the sphere-design-database big-data context. It is built
 * from the CloudSphereConfig instance that the application context injects, and hands that
 * instance to NoSQLConfigProviderAbstraction. Its only own behaviour is contextEnabled.
 */
package com.inet.xportal.sphere.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

import javax.inject.Inject;

@ApplicationContext(context = "NoSQLSphereProvider")
@XPortalBigData(context = "sphere-design-database")
public class NoSQLSphereProvider extends NoSQLConfigProviderAbstraction {

    @Inject
    public NoSQLSphereProvider(@ApplicationContext(context = "CloudSphereConfig") CloudConfigAbstraction cloudConf) {
        super(cloudConf);
    }

    /**
     * The configuration provider is not keep context information.
     *
     * @return false
     */
    public boolean contextEnabled() {
        // Constant result, so context information is never kept, whatever the configuration says.
        return false;
    }

}
