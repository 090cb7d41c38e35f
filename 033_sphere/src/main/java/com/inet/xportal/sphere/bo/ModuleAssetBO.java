package com.inet.xportal.sphere.bo;

import com.inet.xportal.module.web.hotdeploy.AbstractModule;
import com.inet.xportal.module.web.hotdeploy.ModuleAsset;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.bo.FileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;

import javax.inject.Inject;
import javax.inject.Named;

import java.io.File;

import org.apache.shiro.util.StringUtils;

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

    /**
     * Modules installed for the given CMS application.
     */
    public SearchDTO<ModuleAsset> query(String appRefUUID) {
        return query((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("appRefUUID").equal(appRefUUID));
    }

    /**
     * Writes the module binary with the given content ID to file; null when there is none.
     */
    public FileDTO loadAssetByContentID(String contentID, File file) {
        return StringUtils.hasLength(contentID) ? getBinaryBO().getLast(contentID, file) : null;
    }

    /**
     * Removes the modules (records and binaries) of the given CMS application.
     */
    public void removeByApp(String appRefUUID) {
        SearchDTO<ModuleAsset> modules = query(appRefUUID);
        if (modules != null && modules.getTotal() > 0) {
            for (ModuleAsset module : modules.getItems()) {
                remove(module);
            }
        }
    }
}
