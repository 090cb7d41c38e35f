package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

/**
 * deploy the widget resources of plugin.copy the widget resources from zip to local.<br>
 */
public class CMSPluginWidgetDeployHandler extends CMSWidgetDeployAbstraction
{
    /**
     * when need to know what product is this widget attach to.
     *
     * @return PackageType
     */
    @Override
    protected PackageType getType()
    {
        // Ties this widget handler to PLUGIN packages, so its lookups use that package type.
        return PackageType.PLUGIN;
    }
}
