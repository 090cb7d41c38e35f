/*
 * Applies the message deploy logic to theme packages by returning `PackageType.THEME` from
 * `getType`.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

public class CMSThemeMessageDeployHandler extends CMSMessageDeployAbstraction {
    @Override
    protected PackageType getType() {
        return PackageType.THEME;
    }
}
