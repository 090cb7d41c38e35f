package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

/**
 * deploy the plugin font resources.copy the font resources from zip to local.<br>
 * <p>
 * deploy the font from the plugin from the directly.and undeploy also
 *
 */
public class CMSPluginFontDeployHandler extends CMSFontDeployAbstraction
{

    /**
     * when need to know what product is this widget attach to.
     *
     * @return PackageType  the type of the po.
     */
    @Override
    protected PackageType getType()
    {
        // Ties this font handler to PLUGIN packages, so its lookups and deployments use that
        // package type.
        return PackageType.PLUGIN;
    }
}
