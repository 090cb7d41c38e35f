/*
 * Provides file storage for calendar binaries in the "calendar-binary" store. It runs over the
 * CalContext content backend, and stored records map to FileInfoModel.
 */
package com.inet.xportal.calendar.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CalBinaryBO")
public class CalBinaryBO extends AbstractBaseFileBO<FileInfoModel> {

    @Inject
    protected CalBinaryBO(@ContentContext(context = "CalContext") MagicContentBF bf) {
        super(bf, "calendar-binary");
    }

    @Override
    protected Class<FileInfoModel> getClassConvetor() {
        return FileInfoModel.class;
    }
}
