/*
 * Keeps share records that link a source firm to a destination firm and the categories shared
 * between them. Each query is keyed by the source firm and returns its records, the distinct
 * destination firms, the distinct categories for one firm pair, or removes all of its records.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSShared;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSSharedBO")
public class CMSSharedBO extends MagicContentBO<CMSShared> implements BeanInitiateInvoke {

	@Inject
	protected CMSSharedBO(@ContentContext(context = "CMSContext") MagicContentBF magicContentBF) {
		super(magicContentBF, "cms-item-shared");
	}

	public SearchDTO<CMSShared> query(String srcFirm) {
		QueryImpl query = new QueryImpl();
		query.field("srcfirm").equal(srcFirm);
		return query(query);
	}

	/**
	 * Each destination firm appears once, however many records name it.
	 */
	public List<String> firms(String srcFirm) {
		QueryImpl query = new QueryImpl();
		query.field("srcfirm").equal(srcFirm);
		return distinct("destfirm", query);
	}

	public void removeByFirm(String srcFirm) {
		QueryImpl query = new QueryImpl();
		query.field("srcfirm").equal(srcFirm);
		remove(query);
	}

	/**
	 * Gives the distinct values of the categories field across all records for this source and
	 * destination pair.
	 */
	public List<String> categories(String srcFirm, String destFirm) {
		QueryImpl query = new QueryImpl();
		query.field("srcfirm").equal(srcFirm);
		query.field("destfirm").equal(destFirm);
		return distinct("categories", query);
	}

	@Override
	public void init() {
		// The field lists match the filters used above: srcfirm alone, then with destfirm, then
		// with categories as well.
		ensureIndex("srcfirm");
		ensureIndex("srcfirm,destfirm");
		ensureIndex("srcfirm,destfirm,categories");
	}

	@Override
	protected Class<CMSShared> getClassConvetor() {
		return CMSShared.class;
	}

}
