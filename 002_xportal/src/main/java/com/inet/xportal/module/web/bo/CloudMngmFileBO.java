/*
 * Stores FileInfoModel file records under "cloudms-file" in the CloudMngm content context, with
 * all file handling taken from AbstractBaseFileBO and the fileserver annotation.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudMngmFileBO")
@FileserverAnnotation(media = true, matrix = 0)
public class CloudMngmFileBO extends AbstractBaseFileBO<FileInfoModel> {
	@Inject
	protected CloudMngmFileBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloudms-file");
	}

	@Override
	protected Class<FileInfoModel> getClassConvetor() {
		return FileInfoModel.class;
	}

}
