/*
 * Keeps one running count per web context and browser in the analysis-statitics-browser collection
 * by default, and reads those counts back. inc adds to the record matched by the context and
 * browser pair. groupBrowser lists the distinct browsers, and analytics sums the counts per
 * browser, or per context and browser. The short overloads send system-wide, context-limited and
 * firm requests to analytics(String, boolean); the firm overload first resolves its context
 * through RequestUtils.firmContext.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.BrowserStatiticsModel;
import com.inet.xportal.analysis.web.utils.RequestUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import org.apache.shiro.util.StringUtils;

public abstract class BrowserStatiticsBase extends MagicContentBO<BrowserStatiticsModel> implements BeanInitiateInvoke {

	protected BrowserStatiticsBase(MagicContentBF bf) {
		this(bf, "analysis-statitics-browser");
	}

	public BrowserStatiticsBase(MagicContentBF bf, String contentColName) {
		super(bf, contentColName);
	}

	/**
	 * The query and the update name the same webContext and browser pair, so repeated calls for
	 * one pair keep adding to one record. count is added as given, e.g. calls with 1 and then 3
	 * raise that record's count by 4.
	 */
	public void inc(String webContext, String browser, int count) throws WebOSBOException {
		Query query = new QueryImpl()//
				.field("webContext").equal(webContext)//
				.field("browser").equal(browser);//
		//
		UpdateImpl update = (UpdateImpl) new UpdateImpl()//
				.inc("count", count)//
				.set("webContext", webContext)//
				.set("browser", browser);//
		//
		super.update(update, (QueryImpl) query, true);
	}

	/**
	 * An empty or null context drops the filter, so the browsers of every context are listed.
	 */
	public List<String> groupBrowser(String webContext) throws WebOSBOException {
		Query query = new QueryImpl();
		//
		if (StringUtils.hasLength(webContext))
			query.field("webContext").equal(webContext);
		//
		return distinct("browser", (QueryImpl) query);
	}

	/**
	 * Rows (a, X, 2) and (b, X, 5) give X=7 when the flag is false, and a/X=2 and b/X=5 when the
	 * flag is true and there is no context.
	 */
	public SearchDTO<BrowserStatiticsModel> analytics(String webContext, boolean orgnzWebContext) throws WebOSBOException {
		Query query = new QueryImpl();
		//
		if (StringUtils.hasLength(webContext)) {
			query.field("webContext").equal(webContext);
			// A single context leaves nothing to split by context, so a given context overrides
			// the caller's flag and forces totals per browser alone.
			orgnzWebContext = false;
		}
		//
		if (orgnzWebContext)
			query.projection(new String[] { "webContext", "browser", "count" })//
					.group(GroupOperator.FIRST, new String[] { "webContext", "browser" })//
					.group(GroupOperator.SUM, false, new String[] { "count" });
		else
			query.projection(new String[] { "browser", "count" })//
					.group(GroupOperator.FIRST, new String[] { "browser" })//
					.group(GroupOperator.SUM, false, new String[] { "count" });
		// 
		return query((QueryImpl) query);
	}

	@Override
	protected Class<BrowserStatiticsModel> getClassConvetor() {
		return BrowserStatiticsModel.class;
	}

	@Override
	public void init() {
		// The indexes cover the lookup by browser alone and the match on browser with webContext
		// that inc and the context filter use.
		ensureIndex("browser");
		ensureIndex("browser,webContext");
	}

	public List<String> groupBrowser() throws WebOSBOException {
		return groupBrowser(null);
	}

	/**
	 * System scope: every context, totals per browser.
	 */
	public SearchDTO<BrowserStatiticsModel> analytics() throws WebOSBOException {
		return analytics(null, false);
	}

	/**
	 * System scope limited to the given context; a group field asks for totals per context.
	 */
	public SearchDTO<BrowserStatiticsModel> analytics(String prefixes, String groupBy) throws WebOSBOException {
		// groupBy matters only through its length: any non-empty value turns on the per-context
		// grouping.
		return analytics(prefixes, StringUtils.hasLength(groupBy));
	}

	/**
	 * Firm scope: the records of the firm's context (see RequestUtils.firmContext).
	 */
	public SearchDTO<BrowserStatiticsModel> analytics(String webContext, String firmPrefix, String groupBy) throws WebOSBOException {
		// groupBy is not passed on, so firm results are totals per browser within the firm's
		// context.
		return analytics(RequestUtils.firmContext(webContext, firmPrefix), false);
	}
}
