/*
 * Stores push binary files in the "unified-binary" collection of the UnifiedPushContext store,
 * with every file operation inherited from AbstractBaseFileBO and stored records converted to
 * FileInfoModel.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UnifiedPushBinaryBO")
@FileserverAnnotation(media = false, optimize = 1152)
public class PushBinaryBO extends AbstractBaseFileBO<FileInfoModel> {

    @Inject
    protected PushBinaryBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "unified-binary");
    }

    @Override
    protected Class<FileInfoModel> getClassConvetor() {
        return FileInfoModel.class;
    }

}
