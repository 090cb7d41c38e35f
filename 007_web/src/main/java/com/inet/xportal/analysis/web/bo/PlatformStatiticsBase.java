/*
 * Keeps one running count per web context and platform in the analysis-statitics-platform
 * collection by default, and reads those counts back. inc adds to the record matched by the
 * context and platform pair. groupPlatform lists the distinct platforms, and analytics sums the
 * counts per platform, or per context and platform. The short overloads send system-wide,
 * context-limited and firm requests to analytics(String, boolean); the firm overload first
 * resolves its context through RequestUtils.firmContext.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.PlatformStatiticsModel;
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

public abstract class PlatformStatiticsBase extends MagicContentBO<PlatformStatiticsModel> implements BeanInitiateInvoke {

	protected PlatformStatiticsBase(MagicContentBF bf) {
		this(bf, "analysis-statitics-platform");
	}

	public PlatformStatiticsBase(MagicContentBF bf, String contentColName) {
		super(bf, contentColName);
	}

	/**
	 * The query and the update name the same context and platform pair, so calls for one pair
	 * accumulate in one record, e.g. counts 2 and 5 add 7.
	 */
	public void inc(String webContext, String platform, int count) throws WebOSBOException {
		Query query = new QueryImpl()//
				.field("webContext").equal(webContext)//
				.field("platform").equal(platform);//
		//
		UpdateImpl update = (UpdateImpl) new UpdateImpl()//
				.inc("count", count)//
				.set("webContext", webContext)//
				.set("platform", platform);//
		//
		super.update(update, (QueryImpl) query, true);
	}

	/**
	 * An empty or null context drops the filter, so the platforms of every context are listed.
	 */
	public List<String> groupPlatform(String webContext) throws WebOSBOException {
		Query query = new QueryImpl();
		//
		if (StringUtils.hasLength(webContext))
			query.field("webContext").equal(webContext);
		//
		return distinct("platform", (QueryImpl) query);
	}

	/**
	 * Rows (a, P, 1) and (b, P, 4) give P=5 without the flag, and a/P=1 and b/P=4 with it when no
	 * context is given.
	 */
	public SearchDTO<PlatformStatiticsModel> analytics(String webContext, boolean orgnzWebContext) throws WebOSBOException {
		Query query = new QueryImpl();
		//
		if (StringUtils.hasLength(webContext)) {
			query.field("webContext").equal(webContext);
			// With a single context there is nothing to split by context, so the caller's flag is
			// overridden.
			orgnzWebContext = false;
		}
		//
		if (orgnzWebContext)
			query.projection(new String[] { "webContext", "platform", "count" })//
					.group(GroupOperator.FIRST, new String[] { "webContext", "platform" })//
					.group(GroupOperator.SUM, false, new String[] { "count" });
		else
			query.projection(new String[] { "platform", "count" })//
					.group(GroupOperator.FIRST, new String[] { "platform" })//
					.group(GroupOperator.SUM, false, new String[] { "count" });

		return query((QueryImpl) query);
	}

	@Override
	protected Class<PlatformStatiticsModel> getClassConvetor() {
		return PlatformStatiticsModel.class;
	}

	@Override
	public void init() {
		// The indexes back the platform lookup and the platform-with-context match of inc.
		ensureIndex("platform");
		ensureIndex("platform,webContext");
	}

	public List<String> groupPlatform() throws WebOSBOException {
		return groupPlatform(null);
	}

	/**
	 * System scope: every context, totals per platform.
	 */
	public SearchDTO<PlatformStatiticsModel> analytics() throws WebOSBOException {
		return analytics(null, false);
	}

	/**
	 * System scope limited to the given context; a group field asks for totals per context.
	 */
	public SearchDTO<PlatformStatiticsModel> analytics(String prefixes, String groupBy) throws WebOSBOException {
		// groupBy counts only through its length: any non-empty value splits the sums by context
		// when prefixes is empty.
		return analytics(prefixes, StringUtils.hasLength(groupBy));
	}

	/**
	 * Firm scope: the records of the firm's context (see RequestUtils.firmContext).
	 */
	public SearchDTO<PlatformStatiticsModel> analytics(String webContext, String firmPrefix, String groupBy) throws WebOSBOException {
		// groupBy is not passed on, so firm results are totals per platform within the firm's
		// context.
		return analytics(RequestUtils.firmContext(webContext, firmPrefix), false);
	}
}
