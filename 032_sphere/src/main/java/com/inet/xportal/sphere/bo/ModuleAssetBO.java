/*
 * Module asset business object registered as SphereModuleBO, which hands the content facade to the
 * hot-deploy module base and supplies the injected FileBO as its binary file store.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.module.web.hotdeploy.AbstractModule;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.BaseFileBO;
import com.inet.xportal.nosql.web.bo.FileBO;

import javax.inject.Inject;
import javax.inject.Named;

@Named("SphereModuleBO")
public class ModuleAssetBO extends AbstractModule {

    @Inject
    private FileBO fileBO;

    @Inject
    public ModuleAssetBO(MagicContentBF magicContentBF) {
        super(magicContentBF);
    }

    @Override
    protected BaseFileBO getBinaryBO() {
        return fileBO;
    }
}
