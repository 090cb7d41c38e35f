/*
 * Supplies the THEME package type to the inherited widget deployment logic.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

public class CMSThemeWidgetDeployHandler extends CMSWidgetDeployAbstraction {

    @Override
    protected PackageType getType() {
        return PackageType.THEME;
    }

}
