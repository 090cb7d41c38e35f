package com.inet.xportal.sphere.bo;

import com.inet.xportal.module.web.hotdeploy.AbstractModule;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.bo.FileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Hot-deploy module whose binaries are stored through FileBO
 */
@Named("SphereModuleBO")
public class ModuleAssetBO extends AbstractModule {
    /**
     * Hot-deploy module whose binaries are stored through the injected FileBO.
     */
    @Inject
    private FileBO fileBO;

    @Inject
    public ModuleAssetBO(MagicContentBF bf) {
        super(bf);
    }

    /**
     * Returns the injected FileBO through a raw cast to the binary store type.
     */
    @Override
    protected AbstractBaseFileBO<FileInfoModel> getBinaryBO() {
        return (AbstractBaseFileBO) fileBO;
    }
}
