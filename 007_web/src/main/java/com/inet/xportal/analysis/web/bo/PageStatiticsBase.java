/*
 * Keeps page visit counts in the analysis-statitics-page collection, bucketed by year, day and
 * hour. A separate count exists for each combination of context, page, module, browser, platform,
 * location, user and adhoc plan. inc adds to the record of one combination. analytics and the
 * groupAnalytics overloads filter by context and other fields and hand the time bucketing and
 * grouping to RequestUtils.queryBuilder. Those reads consult adhocDuplicated to decide whether
 * rows of adhoc plans are left out, and monthExpired deletes old buckets.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.PageStatiticsModel;
import com.inet.xportal.analysis.web.utils.RequestUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public abstract class PageStatiticsBase extends MagicContentBO<PageStatiticsModel> implements BeanInitiateInvoke {

	protected PageStatiticsBase(MagicContentBF bf) {
		super(bf, "analysis-statitics-page");
	}

	/**
	 * 是否重复统计
	 * 
	 * @return
	 */
	protected boolean adhocDuplicated() {
		// Returning true makes analytics and groupAnalytics drop rows that carry an adhocUUID. A
		// subclass can override this method to count those rows in.
		return true;
	}

	/**
	 * 页面访问统计
	 * 
	 * @param webContext
	 * @param module
	 * @param page
	 * @param adhocUUID
	 * @param browser
	 * @param platform
	 * @param country
	 * @param city
	 * @param createUser
	 * @param createTime
	 * @param count
	 * @throws WebOSBOException
	 */
	public void inc(String webContext, String module, String page, String adhocUUID,//
			String browser, String platform, String country, String city, String createUser,//
			long createTime, int count) throws WebOSBOException {
		// timeParsing yields year, month, day and hour in that order, as the update stores them.
		// Month is only written and never matched, so year, day and hour fix the bucket. An empty
		// adhocUUID matches only rows without one, which keeps plain counts and plan counts in
		// separate records. Empty country, city, module or user add no filter.
		int[] ymd = RequestUtils.timeParsing(createTime);
		//
		Query query = new QueryImpl().field("page").equal(page)//
				.field("webContext").equal(webContext)//
				.field("browser").equal(browser)//
				.field("platform").equal(platform)//
				.field("year").equal(ymd[0])//
				.field("day").equal(ymd[2])//
				.field("hour").equal(ymd[3]);//
		//
		if (StringUtils.hasLength(country))
			query.field("country").equal(country);
		//
		if (StringUtils.hasLength(city))
			query.field("city").equal(city);
		//
		if (StringUtils.hasLength(module))
			query.field("module").equal(module);
		//
		if (StringUtils.hasLength(adhocUUID))
			query.field("adhocUUID").equal(adhocUUID);
		else
			query.field("adhocUUID").doesNotExist();
		//
		if (StringUtils.hasLength(createUser))
			query.field("username").equal(createUser);
		//
		Update update = new UpdateImpl().inc("count", count)//
				.set("webContext", webContext)//
				.set("platform", platform)//
				.set("page", page)//
				.set("browser", browser)//
				.set("year", ymd[0])//
				.set("month", ymd[1])//
				.set("day", ymd[2])//
				.set("hour", ymd[3]);//
		//
		if (StringUtils.hasLength(module))
			update.set("module", module);
		//
		if (StringUtils.hasLength(country))
			update.set("country", country);
		//
		if (StringUtils.hasLength(city))
			update.set("city", city);
		//
		if (StringUtils.hasLength(adhocUUID))
			update.set("adhocUUID", adhocUUID);
		//
		if (StringUtils.hasLength(createUser))
			update.set("username", createUser);
		//
		super.update((UpdateImpl) update, (QueryImpl) query, true);
	}

	/**
	 * Lists the distinct pages of one context, with adhoc rows included, since adhocDuplicated is
	 * not consulted here.
	 */
	public List<String> pages(String webContext) {
		return distinct("page", new QueryImpl().field("webContext").equal(webContext));
	}

	/**
	 * module and page are matched even when null. classify and the time arguments go to
	 * RequestUtils.queryBuilder for filtering and grouping.
	 */
	public SearchDTO<PageStatiticsModel> analytics(String webContext, String module, String page, String classify, int year, int month, int day, int hour)
			throws WebOSBOException {
		Query query = new QueryImpl().field("webContext").equal(webContext)//
				.field("module").equal(module)//
				.field("page").equal(page);//
		//
		if (adhocDuplicated())
			query.field("adhocUUID").doesNotExist();
		//
		RequestUtils.queryBuilder(query, classify, year, month, day, hour);
		//
		return query((QueryImpl) query);
	}

	public void monthExpired(int monthAgo) throws WebOSBOException {
		// The cutoff is monthAgo months before now. Records of earlier years, and records of the
		// cutoff's year whose day of the year is at or below the cutoff's, are removed.
		Calendar instance = Calendar.getInstance();
		// monthAgo 6 from a March time gives a September cutoff in the previous year, so that year
		// becomes the one trimmed by the second removal.
		instance.add(Calendar.MONTH, -monthAgo);
		//
		int[] ymd = RequestUtils.timeParsing(instance.getTimeInMillis());
		//
		super.remove(new QueryImpl().field("year").lessThanOrEq(ymd[0] - 1));
		//
		Query query = new QueryImpl()//
				.field("year").equal(ymd[0])//
				.field("day").lessThanOrEq(ymd[2]);//
		// The two removals run separately: the first drops all earlier years, and this one trims
		// the cutoff year.
		super.remove((QueryImpl) query);
	}

	@Override
	protected Class<PageStatiticsModel> getClassConvetor() {
		return PageStatiticsModel.class;
	}

	@Override
	public void init() {
		// The month and day groups each pair the common keys with one breakdown field for the
		// reads. The hour-level keys match inc, both with and without adhocUUID and username.
		ensureIndex("webContext,module");
		//
		ensureIndex("year,month,webContext,module,page,platform");
		ensureIndex("year,month,webContext,module,page,browser");
		ensureIndex("year,month,webContext,module,page,country");
		ensureIndex("year,month,webContext,module,page,city");
		ensureIndex("year,month,webContext,module,page,username");
		ensureIndex("year,month,webContext,module,page");
		//
		ensureIndex("year,day,webContext,module,page,platform");
		ensureIndex("year,day,webContext,module,page,browser");
		ensureIndex("year,day,webContext,module,page,country");
		ensureIndex("year,day,webContext,module,page,city");
		ensureIndex("year,day,webContext,module,page,username");
		ensureIndex("year,day,webContext,module,page");
		//
		ensureIndex("year,day,hour,webContext,module,page,platform,browser,country,city");
		ensureIndex("year,day,hour,webContext,module,page,adhocUUID,platform,browser,country,city");
		ensureIndex("year,day,hour,webContext,module,page,adhocUUID,username,platform,browser,country,city");
	}

	/**
	 * System scope (limited to the given context when one is given): counts per time bucket.
	 */
	public SearchDTO<PageStatiticsModel> analytics(String prefixes, int year, int mode, int from, int to) throws WebOSBOException {
		// A null where map and a null groupBy leave only the context filter and the time
		// bucketing.
		return groupAnalytics((Map<String, Object>) null, prefixes, null, year, mode, from, to);
	}

	/**
	 * Firm scope: counts per time bucket of the firm's context (see RequestUtils.firmContext).
	 */
	public SearchDTO<PageStatiticsModel> analytics(String webContext, String firmPrefix, int year, int mode, int from, int to)
			throws WebOSBOException {
		// Same as the system scope, but the context is the firm's.
		return groupAnalytics((Map<String, Object>) null, RequestUtils.firmContext(webContext, firmPrefix), null, year, mode, from, to);
	}

	public SearchDTO<PageStatiticsModel> groupAnalytics(String prefixes, String groupBy, int year, int mode, int from, int to)
			throws WebOSBOException {
		// Like the system-scope analytics, but groupBy is passed through to the grouping.
		return groupAnalytics((Map<String, Object>) null, prefixes, groupBy, year, mode, from, to);
	}

	public SearchDTO<PageStatiticsModel> groupAnalytics(String webContext, String firmPrefix, String groupBy, int year, int mode,
			int from, int to) throws WebOSBOException {
		// Resolves the firm context first, then groups as the system scope does.
		return groupAnalytics((Map<String, Object>) null, RequestUtils.firmContext(webContext, firmPrefix), groupBy, year, mode, from, to);
	}

	public SearchDTO<PageStatiticsModel> groupAnalytics(String webContext, String firmPrefix, Map<String, Object> where,
			String groupBy, int year, int mode, int from, int to) throws WebOSBOException {
		// The where map supplies extra equality filters within the firm's context.
		return groupAnalytics(where, RequestUtils.firmContext(webContext, firmPrefix), groupBy, year, mode, from, to);
	}

	/**
	 * Counts of one year summed per group field and time bucket: mode 1 is a day range grouped by
	 * hour, any other mode a month range grouped by day (RequestUtils.queryBuilder). An empty
	 * context drops that filter; the where map adds equality filters. Rows of an adhoc plan, which
	 * repeat the plain counts, are left out.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SearchDTO<PageStatiticsModel> groupAnalytics(Map<String, Object> where, String webContext, String groupBy, int year,
			int mode, int from, int to) throws WebOSBOException {
		Query query = new QueryImpl();
		// An empty context sums the counts of all contexts.
		if (StringUtils.hasLength(webContext))
			query.field("webContext").equal(webContext);
		if (adhocDuplicated())
			query.field("adhocUUID").doesNotExist();
		// The where filters are applied before the time and group settings.
		RequestUtils.queryBuilder(query, where);
		RequestUtils.queryBuilder(query, groupBy, year, mode, from, to);
		return query((QueryImpl) query);
	}
}
