/*
 * Fixes AbstractBaseDirectoryBO to DirectoryInfoModel folders and FileInfoModel files, passing the
 * business facade and context straight up.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.DirectoryInfoModel;
import com.inet.xportal.nosql.web.model.FileInfoModel;

/**
 * The base business for folders
 */
public abstract class BaseDirectoryBO extends AbstractBaseDirectoryBO<DirectoryInfoModel,FileInfoModel>{

	protected BaseDirectoryBO(MagicContentBF bf,String context) {
		super(bf,context);
	}
}
