package com.inet.xportal.social.bo;

import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The ActivityBinaryBO define binary BO for activity, comment, or member, etc
 *
 */
@Named("SocialActivityBinaryBO")
@FileserverAnnotation(media = false, optimize = 1152)
public class ActivityBinaryBO extends AbstractBaseFileBO<FileInfoModel> {
    /**
     * Constructor which is temporary used to inject<br/>
     * 
     * @param bf The CloudSocialBF which has been injected
     */
    @Inject
    protected ActivityBinaryBO(@ContentContext(context = "CloudSocial") MagicContentBF bf) {
        // Stores comment and activity binaries in "activity-binary" through the CloudSocial
        // facade; ActivityCommentBO removes them by folder, using the comment uuid as the folder.
        super(bf, "activity-binary");
    }

    /**
     * @InheritDoc
     */
    @Override
    protected Class<FileInfoModel> getClassConvetor() {
        // Stored binary records are converted to FileInfoModel.
        return FileInfoModel.class;
    }
}
