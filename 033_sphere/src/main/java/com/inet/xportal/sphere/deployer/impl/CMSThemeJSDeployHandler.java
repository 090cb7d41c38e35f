/*
 * Applies the JavaScript deploy logic to theme packages by returning `PackageType.THEME` from
 * `getType`.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

public class CMSThemeJSDeployHandler extends CMSJSDeployAbstraction {
    @Override
    protected PackageType getType() {
        return PackageType.THEME;
    }
}
