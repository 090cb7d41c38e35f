/*
 * Uses PackageType.PLUGIN as the package type for the inherited CSS deploy handling.
 */
package com.inet.xportal.sphere.deployer.impl;

import com.inet.xportal.sphere.data.PackageType;

public class CMSPluginCSSDeployHandler extends CMSCSSDeployAbstraction {
	@Override
	protected PackageType getType() {
		return PackageType.PLUGIN;
	}
}
