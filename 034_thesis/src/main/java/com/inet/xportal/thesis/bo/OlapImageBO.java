/*
 * Registers a file store for OLAP BI images in the "olap-bi-image" area of the CloudThesis
 * context, describing stored files as FileInfoModel. The annotation marks it with media true and
 * matrix 0.
 */
package com.inet.xportal.thesis.bo;

import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("OlapImageBO")
@FileserverAnnotation(media = true, matrix = 0)
public class OlapImageBO extends AbstractBaseFileBO<FileInfoModel> {

    @Inject
    protected OlapImageBO(
            @ContentContext(context = "CloudThesis") MagicContentBF contentBF) {
        super(contentBF, "olap-bi-image");
    }

    protected Class<FileInfoModel> getClassConvetor() {
        return FileInfoModel.class;
    }
}
