/*
 * Records which pages, by pageUrl, a source firm has approved for sharing to a destination firm,
 * optionally under a category. approval and approvalWithCategory add a record only when no
 * matching one exists, and rejected removes records. The destination side lists approved pages,
 * source firms or full records, narrowed to the given categories when the list is non-empty.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSShrApproval;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CMSShrApprovalBO")
public class CMSShrApprovalBO extends MagicContentBO<CMSShrApproval> implements BeanInitiateInvoke {

	@Inject
	protected CMSShrApprovalBO(@ContentContext(context = "CMSContext") MagicContentBF magicContentBF) {
		super(magicContentBF, "cms-itemshr-approval");
	}

	/**
	 * Removes the record with this id only when its srcfirm also matches, so an id held by another
	 * source firm's record removes nothing.
	 */
	public void rejected(String id, String srcFirm) {
		QueryImpl query = new QueryImpl();
		query.field("_id").equal(BaseDBStore.getId(id));
		query.field("srcfirm").equal(srcFirm);
		remove(query);
	}

	/**
	 * Removes every record for this page between the two firms, whatever its category.
	 */
	public void rejected(String pageUrl, String srcFirm, String destFirm) {
		QueryImpl query = new QueryImpl();
		query.field("pageUrl").equal(pageUrl);
		query.field("srcfirm").equal(srcFirm);
		query.field("destfirm").equal(destFirm);
		remove(query);
	}

	/**
	 * Counts records for this page and firm pair in any category, and adds one without a category
	 * only when the count is zero, so calling twice leaves a single record. If a categorised
	 * record already exists for the same three values, nothing is added.
	 */
	public void approval(String srcFirm, String destFirm, String pageUrl) {
		QueryImpl query = new QueryImpl();
		query.field("pageUrl").equal(pageUrl);
		query.field("srcfirm").equal(srcFirm);
		query.field("destfirm").equal(destFirm);
		long total = count(query);
		if (total <= 0) {
			CMSShrApproval model = new CMSShrApproval();
			model.setDestfirm(destFirm);
			model.setPageUrl(pageUrl);
			model.setSrcfirm(srcFirm);
			add(model);
		}
	}

	/**
	 * Same check, but the category is part of the match, so one page can hold one record per
	 * category for the same firm pair.
	 */
	public void approvalWithCategory(String srcFirm, String destFirm, String pageUrl, String category) {
		QueryImpl query = new QueryImpl();
		query.field("pageUrl").equal(pageUrl);
		query.field("srcfirm").equal(srcFirm);
		query.field("destfirm").equal(destFirm);
		query.field("category").equal(category);
		long total = count(query);
		if (total <= 0) {
			CMSShrApproval model = new CMSShrApproval();
			model.setDestfirm(destFirm);
			model.setPageUrl(pageUrl);
			model.setSrcfirm(srcFirm);
			model.setCategory(category);
			add(model);
		}
	}

	/**
	 * An empty list means no category filter; the list must not be null, because size() is called
	 * on it. Each pageUrl is returned once.
	 */
	public List<String> entries(String destFirm, List<String> categories) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("destfirm").equal(destFirm);
		if (categories.size() > 0)
			query.field("category").in(categories);
		return distinct("pageUrl", query);
	}

	public List<String> sourceFirms(String destFirm, List<String> categories) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("destfirm").equal(destFirm);
		if (categories.size() > 0)
			query.field("category").in(categories);
		return distinct("srcfirm", query);
	}

	public SearchDTO<CMSShrApproval> queryShare(String destFirm, List<String> categories) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("destfirm").equal(destFirm);
		// Both pageUrl and srcfirm must be present and non-empty, which leaves out records missing
		// either value.
		query.field("pageUrl").exists();
		query.field("pageUrl").notEqual("");
		query.field("srcfirm").exists();
		query.field("srcfirm").notEqual("");
		if (categories.size() > 0)
			query.field("category").in(categories);
		return query(query);
	}
	
	public SearchDTO<CMSShrApproval> queryShare(String destFirm, String srcFirm, List<String> categories) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("destfirm").equal(destFirm);
		
		query.field("pageUrl").exists();
		query.field("pageUrl").notEqual("");
		query.field("srcfirm").exists();
		
		// A null or empty srcFirm falls back to any non-empty source firm, as in the two-argument
		// queryShare; otherwise only records from that source firm match.
		if (StringUtils.hasLength(srcFirm))
			query.field("srcfirm").equal(srcFirm);
		else
			query.field("srcfirm").notEqual("");
		
		if (categories.size() > 0)
			query.field("category").in(categories);
		
		return query(query);
	}


	@Override
	public void init() {
		// Each field list mirrors a filter combination used by the queries and duplicate checks
		// above.
		ensureIndex("srcfirm");
		ensureIndex("destfirm");
		ensureIndex("srcfirm,destfirm");
		ensureIndex("srcfirm,pageUrl");
		ensureIndex("destfirm,pageUrl");
		ensureIndex("destfirm,category");
		ensureIndex("srcfirm,destfirm,pageUrl");
		ensureIndex("destfirm,category,pageUrl");
		ensureIndex("srcfirm,destfirm,category,pageUrl");
	}

	@Override
	protected Class<CMSShrApproval> getClassConvetor() {
		return CMSShrApproval.class;
	}
}
