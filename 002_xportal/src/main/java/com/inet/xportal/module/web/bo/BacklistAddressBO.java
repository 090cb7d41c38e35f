/*
 * Checks whether an address has an entry in a stored block list. exists counts the records whose
 * usercode field equals the given address, and init indexes that field so the count can use an
 * index.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.BacklistAddress;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("BacklistAddressBO")
public class BacklistAddressBO extends MagicContentBO<BacklistAddress> implements BeanInitiateInvoke {

	@Inject
	protected BacklistAddressBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-backlist");
	}

	public boolean exists(String remoteAddress) {
		long count = super.count(new QueryImpl().field("usercode").equal(remoteAddress));
		// Any positive count means listed, so several entries for the same address still give
		// true.
		return count > 0;
	}

	@Override
	public void init() {
		ensureIndex("usercode");
	}

	@Override
	protected Class<BacklistAddress> getClassConvetor() {
		return BacklistAddress.class;
	}

}
