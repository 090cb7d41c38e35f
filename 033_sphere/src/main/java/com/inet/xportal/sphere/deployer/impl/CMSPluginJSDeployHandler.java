package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

/**
 * deploy the plugin js resources.copy the js resources from zip to local.<br>
 * <p>
 * deploy the js from the plugin from the directly. and undeploy also
 *
 */
public class CMSPluginJSDeployHandler extends CMSJSDeployAbstraction
{
    /**
     * when need to know what product is this widget attach to.
     *
     * @return PackageType  the type of the po.
     */
    @Override
    protected PackageType getType()
    {
        // Ties this JS handler to PLUGIN packages, so its lookups and deployments use that package
        // type.
        return PackageType.PLUGIN;
    }
}
