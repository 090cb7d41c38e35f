package com.inet.xportal.ooo.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The business object for cloud cloudOoo
 */
@Named("OooBinaryBO")
public class OooBinaryBO extends AbstractBaseFileBO<FileInfoModel> {

    /**
     * Constructor for BO, the parameters are the common utilities and the binary file collection name.
     *
     * @param magicContentBF the utilities
     */
    @Inject
    protected OooBinaryBO(@ContentContext(context = "CloudOoo") MagicContentBF magicContentBF) {
        // Holds the converted files; ConvertMetadataBase stores each one with a metadata uuid as
        // its folder and the code as its file name.
        super(magicContentBF, "cloud-ooo-binary");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<FileInfoModel> getClassConvetor() {
        return FileInfoModel.class;
    }

}
