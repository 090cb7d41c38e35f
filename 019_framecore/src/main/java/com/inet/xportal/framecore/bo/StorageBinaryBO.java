/*
 * Exposes stored file records as FileDTO through the parent file BO, registered for injection as
 * ExpwayStorageBinaryBO and bound to a fixed string name.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.FileDTO;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ExpwayStorageBinaryBO")
public class StorageBinaryBO extends AbstractBaseFileBO<FileDTO> {
    @Inject
    protected StorageBinaryBO(MagicContentBF magicContentBF) {
        super(magicContentBF, "expway-storage-binary");
    }

    @Override
    protected Class<FileDTO> getClassConvetor() {
        return FileDTO.class;
    }
}
