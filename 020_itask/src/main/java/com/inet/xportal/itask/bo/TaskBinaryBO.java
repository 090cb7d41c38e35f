/*
 * Holds task file binaries as FileDTO records in the "firm-task-binary" store; AdditionalPackageBO
 * uploads, models and removes package attachments through it by folder.
 */
package com.inet.xportal.itask.bo;

import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.FileDTO;

import javax.inject.Inject;
import javax.inject.Named;

@Named("FirmTaskBinaryBO")
public class TaskBinaryBO extends AbstractionConvertBO<FileDTO> {

    @Inject
    protected TaskBinaryBO(MagicContentBF bf) {
        super(bf, "firm-task-binary");
    }

    @Override
    protected Class<FileDTO> getClassConvetor() {
        return FileDTO.class;
    }
    
}
