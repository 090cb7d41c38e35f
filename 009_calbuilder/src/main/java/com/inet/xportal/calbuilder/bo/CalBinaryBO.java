/*
 * Stores calendar attachment files as FileInfoModel records in the calbuilder-binary store of
 * CalContext; every file operation is inherited from AbstractBaseFileBO, and this class only fixes
 * the store name and the model type.
 */
package com.inet.xportal.calbuilder.bo;

import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 *
 * 功能描述：日程附件存储
 *
 */
@Named("CalBuilderBinaryBO")
@FileserverAnnotation(media = false)
public class CalBinaryBO extends AbstractBaseFileBO<FileInfoModel> {

	/** 实例化入口 */
	@Inject
	protected CalBinaryBO(@ContentContext(context = "CalContext") MagicContentBF bf) {
		super(bf, "calbuilder-binary");
	}



	/*
	 * (non JavaDoc)
	 * @see com.inet.xportal.nosql.web.bo.AbstractBaseFileBO#getClassConvetor()
	 */
	protected Class<FileInfoModel> getClassConvetor() {
		return FileInfoModel.class;
	}

}
