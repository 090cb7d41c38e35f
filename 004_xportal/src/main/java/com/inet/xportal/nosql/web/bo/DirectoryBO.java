/*
 * Binds the generic directory logic in BaseDirectoryBO to the "icloudplatform-dictionary"
 * collection with DirectoryInfoModel records. It supplies the injected BaseFileBO as the file
 * handler that the base class reaches through getFileBO. @Default makes it the bean chosen for
 * unqualified injection points of its type.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.DirectoryInfoModel;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

@Named("DirectoryBO")
@Default
public class DirectoryBO extends BaseDirectoryBO {

    /**
     * Field-injected after construction, so getFileBO returns null if called from the constructor.
     */
    @Inject
    private BaseFileBO businessFile;

    @Inject
    protected DirectoryBO(@ContentContext(context = "CloudFirm") MagicContentBF contentBF) {
        super(contentBF, "icloudplatform-dictionary");
    }

    @Override
    protected Class<DirectoryInfoModel> getClassConvetor() {
        return DirectoryInfoModel.class;
    }

    @Override
    protected AbstractBaseFileBO<FileInfoModel> getFileBO() {
        return this.businessFile;
    }
}
