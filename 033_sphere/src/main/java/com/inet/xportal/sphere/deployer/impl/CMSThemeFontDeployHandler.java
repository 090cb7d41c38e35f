/*
 * Applies the font deploy logic to theme packages by returning `PackageType.THEME` from `getType`.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

public class CMSThemeFontDeployHandler extends CMSFontDeployAbstraction {
    @Override
    protected PackageType getType() {
        return PackageType.THEME;
    }

}
