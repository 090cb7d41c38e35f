package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

/**
 * deploy the theme css resources.copy the css resources from zip to local.<br>
 * <p>
 * deploy the css from the theme from the directly.and undeploy also
 * <p>
 *
 */
public class CMSThemeCSSDeployHandler extends CMSCSSDeployAbstraction
{

    /**
     * when need to know what product is this widget attach to.
     *
     * @return PackageType  the type of the po.
     */
    @Override
    protected PackageType getType()
    {
        // This CSS handler works on THEME packages, not plugins, so its lookups use the THEME
        // type.
        return PackageType.THEME;
    }
}
