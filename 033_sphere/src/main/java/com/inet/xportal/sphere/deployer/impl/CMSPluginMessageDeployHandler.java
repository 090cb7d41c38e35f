package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

/**
 * deploy the plugin messages resources.copy the message resources from zip to local.<br>
 * <p>
 * deploy the message from the plugin from the directly.and undeploy also
 *
 */
public class CMSPluginMessageDeployHandler extends CMSMessageDeployAbstraction
{

    /**
     * when need to know what product is this widget attach to.
     *
     * @return PackageType  the type of the po.
     */
    @Override
    protected PackageType getType()
    {
        // Ties this message handler to PLUGIN packages, so its lookups and deployments use that
        // package type.
        return PackageType.PLUGIN;
    }
}
