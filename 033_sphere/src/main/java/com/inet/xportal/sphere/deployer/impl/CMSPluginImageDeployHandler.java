package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

/**
 * deploy the plugin image resources.copy the image resources from zip to local.<br>
 * <p>
 * deploy the image from the zip package from the directly.and undeploy also
 *
 */
public class CMSPluginImageDeployHandler extends CMSImageDeployAbstraction
{
    /**
     * when need to know what product is this widget attach to.
     *
     * @return PackageType      the type of the po.
     */
    @Override
    protected PackageType getType()
    {
        // Ties this image handler to PLUGIN packages, so its lookups and deployments use that
        // package type.
        return PackageType.PLUGIN;
    }
}
