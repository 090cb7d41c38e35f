package com.inet.xportal.design.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * CloudFormBinaryBO
 */
@Named("CloudFormBinaryBO")
public class CloudFormBinaryBO extends AbstractBaseFileBO<FileDTO> {

    // Collection name
    public static final String               COLLECTION  = "cloud-frmdesign-binary";

    /**
     * Bound to the CloudMngm content context, while the design BOs here use the default content BF.
     */
    @Inject
    protected CloudFormBinaryBO(@ContentContext(context="CloudMngm") MagicContentBF bf) {
        super(bf, COLLECTION);
    }

    /* Override */

    @Override
    protected Class<FileDTO> getClassConvetor() {
        // Binary records are read back as plain FileDTO objects.
        return FileDTO.class;
    }
}
