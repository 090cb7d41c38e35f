/*
 * Stores adhoc analysis plans in the analysis-page-adhoc collection. Each plan is keyed by web
 * context and code and carries a page, an analysis period and optional attributes. add keeps one
 * plan per key by returning the stored id when that key already exists, and load finds a plan by
 * its key. matched and adhocMatched test whether a plan's period covers the current time.
 * queryByFirm and query list plans, newest start first.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.PageAdhoc;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("AlyPageAdhocBO")
public class PageAdhocBO extends MagicContentBO<PageAdhoc> implements BeanInitiateInvoke {

	@Inject
	protected PageAdhocBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-page-adhoc");
	}

	@Override
	public String add(PageAdhoc dto) throws WebOSBOException {
		// 检测重复性
		PageAdhoc exists = load(dto.getWebContext(), dto.getCode());
		// A duplicate add stores nothing and hands back the existing uuid, so callers get the same
		// id for the same context and code.
		if (exists != null)
			return exists.getUuid();
		//
		return super.add(dto);
	}

	/**
	 * 按webContext和code加载方案
	 * 
	 * @param webContext
	 * @param code
	 * @return
	 * @throws WebOSBOException
	 */
	public PageAdhoc load(String webContext, String code) throws WebOSBOException {
		Query query = new QueryImpl().field("webContext").equal(webContext)//
				.field("code").equal(code);//
		return load((QueryImpl) query);
	}

	/**
	 * 方案当前是否处于有效分析期内
	 * 
	 * @param webContext
	 * @param code
	 * @return
	 * @throws WebOSBOException
	 */
	public boolean matched(String webContext, String code) throws WebOSBOException {
		// A plan is active only when its start is not in the future and its end is positive and
		// still ahead. An end of 0 or below gives false, e.g. start 100 with end 0 is never
		// active.
		PageAdhoc pageAdhoc = load(webContext, code);
		if (pageAdhoc == null)
			return false;
		//
		if (pageAdhoc.getStartAnalysis() > System.currentTimeMillis())
			return false;
		//
		if (pageAdhoc.getEndAnalysis() > 0)
			return pageAdhoc.getEndAnalysis() > System.currentTimeMillis() ? true : false;
		//
		return false;
	}

	public SearchDTO<PageAdhoc> queryByFirm(String webContext) throws WebOSBOException {
		// Lists one context's plans, latest start first.
		Query query = new QueryImpl().field("webContext").equal(webContext)//
				.order("-startAnalysis");//
		//
		return query((QueryImpl) query);
	}

	@Override
	protected Class<PageAdhoc> getClassConvetor() {
		return PageAdhoc.class;
	}

	@Override
	public void init() {
		// The key index serves load and add; the context index serves queryByFirm.
		ensureIndex("webContext");
		ensureIndex("webContext,code");
	}

	/**
	 * Plans with this code (every plan when the code is empty), newest first.
	 */
	public SearchDTO<PageAdhoc> query(String code) throws WebOSBOException {
		Query query = new QueryImpl().order("-startAnalysis");
		if (StringUtils.hasLength(code))
			query.field("code").equal(code);
		return query((QueryImpl) query);
	}

	/**
	 * Ids of the plans of this page uri that are in their analysis period now and whose every
	 * "name=value" attribute is among the request parameters ("a=1&b=2").
	 */
	public List<String> adhocMatched(String uri, String params) throws WebOSBOException {
		List<String> ids = new ArrayList<String>();
		long now = System.currentTimeMillis();
		// The store picks the plans of this page whose period holds now: start at or before now,
		// and end strictly after it, the same bounds matched uses.
		SearchDTO<PageAdhoc> plans = query(new QueryImpl().field("page").equal(uri)//
				.field("startAnalysis").lessThanOrEq(now)//
				.field("endAnalysis").greaterThan(now));
		if (plans != null && plans.getTotal() > 0) {
			// Parameters are split on the & sign only, so each given item is a whole "name=value"
			// string and attribute matching is exact text, e.g. "a=1&b=2" satisfies attributes
			// [a=1] but not [a=01].
			List<String> given = Arrays.asList(StringUtils.tokenizeToStringArray(params, "&"));
			for (PageAdhoc plan : plans.getItems()) {
				// A plan with no attribute list matches any parameters, and an empty list matches
				// as well, since containsAll of nothing is true.
				if (plan.getAttributes() == null || given.containsAll(plan.getAttributes()))
					ids.add(plan.getUuid());
			}
		}
		return ids;
	}
}
