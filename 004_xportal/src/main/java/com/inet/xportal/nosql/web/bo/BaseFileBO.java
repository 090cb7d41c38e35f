/*
 * Binds AbstractBaseFileBO to FileInfoModel and adds helpers that build a file record from raw
 * fields and store it through the inherited add.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.exception.WebOSBOException;

/**
 * the base business for files
 */
public abstract class BaseFileBO extends AbstractBaseFileBO<FileInfoModel>{
	
	protected BaseFileBO(MagicContentBF bf,String context) {
		super(bf,context);
	}
	
	/**
	 * Stamps the creation time with the current epoch milliseconds, then delegates to the
	 * five-argument add.
	 */
	public String add(String directory,String file, final String mimetype, final byte[] content)throws WebOSBOException{
		return this.add(directory,file, mimetype, System.currentTimeMillis(), content);
	}
	
	/**
	 * Returns whatever identifier the inherited add yields for the new record.
	 */
	public String add(String directory,String file, final String mimetype, final long created, final byte[] content)throws WebOSBOException{
		FileInfoModel model=new FileInfoModel();
		model.setFolder(directory);
		model.setContent(content);
		model.setFile(file);
		model.setMimetype(mimetype);
		model.setCreated(created);
		return super.add(model);
	}

	@Override
	protected Class<FileInfoModel> getClassConvetor() {
		return FileInfoModel.class;
	}
}
