/*
 * Binds the file store that UserSimpleBO uses for photos and signatures to the
 * "icloudplatform-usersimple-file" collection of the CloudFirm context, reading file metadata as
 * FileInfoModel, and flags it with FileserverAnnotation media = true.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UserSimpleFileBO")
@FileserverAnnotation(media = true)
public class UserSimpleFileBO extends AbstractBaseFileBO<FileInfoModel> {

	@Inject
	protected UserSimpleFileBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-usersimple-file");
	}

	@Override
	protected Class<FileInfoModel> getClassConvetor() {
		return FileInfoModel.class;
	}
}
