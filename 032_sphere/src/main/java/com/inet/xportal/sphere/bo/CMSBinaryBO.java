/*
 * Keeps CMS design binaries as FileInfoModel files in the "cms-design-binary" store, built on
 * AbstractBaseFileBO. queryByPlugin lists files whose folder matches and whose "fieldname" field
 * equals the given file name, and both conditions must hold.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSDesignBinaryBO")
public class CMSBinaryBO extends AbstractBaseFileBO<FileInfoModel> {

	@Inject
	protected CMSBinaryBO(MagicContentBF magicContentBF) {
		super(magicContentBF, "cms-design-binary");
	}

	public SearchDTO<FileInfoModel> queryByPlugin(String folder, String filename) throws WebOSBOException {
		return super.query((QueryImpl) new QueryImpl<>().field("folder").equal(folder).field("fieldname").equal(filename));
	}

	@Override
	protected Class<FileInfoModel> getClassConvetor() {
		return FileInfoModel.class;
	}

}
