/*
 * Binds the shared file logic of BaseFileBO to the CloudFirm content context and the
 * "icloudplatform-file" store, as the default file-server bean.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

@Named("FileBO")
@Default
@FileserverAnnotation
public class FileBO extends BaseFileBO {

    @Inject
    protected FileBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-file");
    }

}
