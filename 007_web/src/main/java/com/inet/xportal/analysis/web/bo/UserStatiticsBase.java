package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.UserStatiticsModel;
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

import java.util.Calendar;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Hourly request counters per context, module and user, kept as one document per time bucket.
 */
public class UserStatiticsBase extends MagicContentBO<UserStatiticsModel> implements BeanInitiateInvoke {

	protected UserStatiticsBase(MagicContentBF bf) {
		this(bf, "analysis-statitics-userinfo");
	}

	public UserStatiticsBase(MagicContentBF bf, String collection) {
		super(bf, collection);
	}

	/**
	 * Upsert. The query selects the bucket, count is incremented by the given amount, and the key
	 * fields are set so the first hit creates the document.
	 */
	public void inc(String webContext, String module, String username, long requestTime, int count)
			throws WebOSBOException {
		int[] ts = RequestUtils.timeParsing(requestTime);

		Query query = new QueryImpl();
		query.field("webContext").equal(webContext);
		query.field("module").equal(module);
		query.field("username").equal(username);
		// The match uses year, day and hour. Month is written below but is not part of the bucket
		// key.
		query.field("year").equal(ts[0]);
		query.field("day").equal(ts[2]);
		query.field("hour").equal(ts[3]);

		UpdateImpl update = new UpdateImpl();
		update.inc("count", count);
		update.set("webContext", webContext).set("module", module).set("username", username).set("year", ts[0])
				.set("month", ts[1]).set("day", ts[2]).set("hour", ts[3]);

		super.update(update, (QueryImpl) query, true);
	}

	/**
	 * Filters one year and the inclusive day range from..to, then sums count per group.
	 */
	public SearchDTO<UserStatiticsModel> summary(List<String> webcontexts, List<String> usernames, int year,
			boolean month, int from, int to) throws WebOSBOException {
		Query query = new QueryImpl();
		query.field("year").equal(year);
		query.field("day").greaterThanOrEq(from);
		query.field("day").lessThanOrEq(to);

		// A month flag of true groups by day, and false groups by month.
		String group = month ? "day" : "month";
		// With no contexts, rows are grouped per webContext and module, or per user when usernames
		// are given.
		if (CollectionUtils.isEmpty(webcontexts)) {
			if (CollectionUtils.isEmpty(usernames)) {
				query.projection("webContext", "module", group, "count").group(GroupOperator.FIRST, "webContext",
						"module", group);
				query.group(GroupOperator.SUM, false, "count");
			} else {
				// With several users, username stays in the grouping. With one, it is fixed by the
				// filter and left out.
				if (usernames.size() > 1) {
					query.field("username").in(usernames).projection("module", "username", group, "count")
							.group(GroupOperator.FIRST, "module", "username", group).group(GroupOperator.SUM, false, "count");
				} else {
					query.field("username").equal(usernames.get(0)).projection("module", group,
							"count").group(GroupOperator.FIRST, "module", group).group(GroupOperator.SUM, false, "count");
				}
			}
		} else {
			// A single context is fixed by the filter, so webContext is not projected.
			if (webcontexts.size() == 1) {
				if (CollectionUtils.isEmpty(usernames)) {
					query.field("webContext").equal(webcontexts.get(0)).projection("module", "username", group,
							"count").group(GroupOperator.FIRST, "module", "username", group).group(GroupOperator.SUM, false,
									"count");
				} else {
					if (usernames.size() > 1) {
						query.field("webContext").equal(webcontexts.get(0)).field("username").in(usernames).projection(
								"module", "username", group, "count").group(GroupOperator.FIRST, "module", "username",
										group).group(GroupOperator.SUM, false, "count");
					} else {
						query.field("webContext").equal(webcontexts.get(0)).field("username").equal(
								usernames.get(0)).projection("module", group, "count").group(GroupOperator.FIRST,
										"module", group).group(GroupOperator.SUM, false, "count");
					}
				}
			} else {
				// With several contexts, usernames are not applied, and rows are grouped per
				// webContext and module.
				query.field("webContext").in(webcontexts).projection("webContext", "module", group, "count").group(
						GroupOperator.FIRST, "webContext", "module", group).group(GroupOperator.SUM, false, "count");
			}
		}
		return super.query((QueryImpl)query);
	}

	/**
	 * Summary all site analytics for specific day
	 * 
	 * @param year  i.e. 2017
	 * @param month i.e. 2 for feburary
	 * @param day   1-30
	 * @param hour  0-24
	 * @return Search information about all information for this date range
	 * @throws WebOSBOException
	 */
	public SearchDTO<UserStatiticsModel> analytics(int year, int month, int day, int hour) throws WebOSBOException {
		// With no context and no application grouping, the group key is empty.
		return analytics(null, false, year, month, day, hour);
	}

	/**
	 * Summary all site analytics for specific day, optionally grouped by firms
	 * 
	 * @param year  i.e. 2017
	 * @param month i.e. 2 for feburary
	 * @param day   1-30
	 * @param hour  0-24
	 * @return Search information about all users / firms in this date range
	 * @throws WebOSBOException
	 */
	public SearchDTO<UserStatiticsModel> analytics(String webContext, boolean groupApplications, int year, int month,
			int day, int hour) throws WebOSBOException {
		Query query = new QueryImpl();
		// Without a context, grouping is per webContext. Once a context is fixed, it falls to
		// module.
		String group = groupApplications ? "webContext" : "";
		if (StringUtils.hasLength(webContext)) {
			query.field("webContext").equal(webContext);
			group = groupApplications ? "module" : "";
		}
		RequestUtils.queryBuilder(query, group, year, month, day, hour);
		return super.query((QueryImpl)query);
	}

	/**
	 * Summary node ananlytics for all applications
	 * 
	 * @param webContext        node that requested from
	 * @param module            applicaiton that requested from
	 * @param usernames         this query created for mulitple users
	 * @param groupApplications
	 * @param year              i.e. 2017
	 * @param month             i.e. 2 for feburary
	 * @param day               1-30
	 * @param hour              0-24
	 * @return if group application == true it would be return sum all app
	 *         otherwise return all results in date range
	 * @throws WebOSBOException
	 */
	public SearchDTO<UserStatiticsModel> applicationAnalytics(String webContext, String module, List<String> usernames,
			boolean groupApplications, int year, int month, int day, int hour) throws WebOSBOException {
		Query query = new QueryImpl();
		query.field("module").equal(module);
		// Module is always filtered. The group key narrows from webContext to username once a
		// context is fixed.
		String group = groupApplications ? "webContext" : "";
		if (StringUtils.hasLength(webContext)) {
			query.field("webContext").equal(webContext);
			group = groupApplications ? "username" : "";
		}
		if (!CollectionUtils.isEmpty(usernames)) {
			query.field("username").in(usernames);
			// A username filter clears any grouping, whatever groupApplications says.
			group = "";
		}
		RequestUtils.queryBuilder(query, group, year, month, day, hour);
		return super.query((QueryImpl)query);
	}

	/**
	 * Summary all user ananlytics
	 * 
	 * @param groupUsers Group by users and sum requests or sum request in time
	 *                   range
	 * @param year       i.e. 2017
	 * @param month      i.e. 2 for feburary
	 * @param day        1-30
	 * @param hour       0-24
	 * @return all request for this time range group by users if flag set true
	 * @throws WebOSBOException
	 */
	public SearchDTO<UserStatiticsModel> userAnalytics(boolean groupUsers, int year, int month, int day, int hour)
			throws WebOSBOException {
		return userAnalytics(null, groupUsers, year, month, day, hour);
	}

	/**
	 * Summary all user ananlytics
	 * 
	 * @param usernames  if any of port has selected otherwise all site usernames
	 * @param groupUsers Group by users and sum requests or sum request in time
	 *                   range
	 * @param year       i.e. 2017
	 * @param month      i.e. 2 for feburary
	 * @param day        1-30
	 * @param hour       0-24
	 * @return all request for this time range group by users if flag set true
	 * @throws WebOSBOException
	 */
	public SearchDTO<UserStatiticsModel> userAnalytics(List<String> usernames, boolean groupUsers, int year, int month,
			int day, int hour) throws WebOSBOException {
		Query query = new QueryImpl();
		// Without usernames, grouping is per webContext. With them, it is per module.
		String group = groupUsers ? "webContext" : "";
		if (!CollectionUtils.isEmpty(usernames)) {
			query.field("username").in(usernames);
			group = groupUsers ? "module" : "";
		}
		RequestUtils.queryBuilder(query, group, year, month, day, hour);
		return super.query((QueryImpl)query);
	}

	/**
	 * Summary all user ananlytics for one node
	 * 
	 * @param webContext node analytics shown for
	 * @param usernames  if any of port has selected otherwise all site usernames
	 * @param groupModules Group by modules and sum requests or sum request in time
	 *                   range
	 * @param year       i.e. 2017
	 * @param month      i.e. 2 for feburary
	 * @param day        1-30
	 * @param hour       0-24
	 * @return all request for this time range group by modules if flag set true
	 * @throws WebOSBOException
	 */
	public SearchDTO<UserStatiticsModel> userAnalytics(String webContext, List<String> usernames, boolean groupModules,
			int year, int month, int day, int hour) throws WebOSBOException {
		Query query = new QueryImpl();
		query.field("webContext").equal(webContext);
		// The context is always filtered, so the only grouping offered is by module.
		String group = groupModules ? "module" : "";
		if (!CollectionUtils.isEmpty(usernames)) {
			query.field("username").in(usernames);
		}
		RequestUtils.queryBuilder(query, group, year, month, day, hour);
		return super.query((QueryImpl)query);
	}

	/**
	 * Summary all user ananlytics for one node and based on application has used
	 * 
	 * @param usernames    if any of port has selected otherwise all site usernames
	 * @param applications if any of appllication has selected otherwise all has
	 *                     requested
	 * @param groupApps    Group by users and sum requests or sum request in time
	 *                     range
	 * @param year         i.e. 2017
	 * @param month        i.e. 2 for feburary
	 * @param day          1-30
	 * @param hour         0-24
	 * @return all request for this time range group by users if flag set true
	 * @throws WebOSBOException
	 */
	public SearchDTO<UserStatiticsModel> userAppAnalytics(List<String> usernames, String applications, boolean groupApps,
			int year, int month, int day, int hour) throws WebOSBOException {
		Query query = new QueryImpl();
		if (!CollectionUtils.isEmpty(usernames)) {
			query.field("username").in(usernames);
		}
		// Selecting one application clears the module grouping.
		String group = groupApps ? "module" : "";
		if (StringUtils.hasLength(applications)) {
			query.field("module").equal(applications);
			group = "";
		}
		RequestUtils.queryBuilder(query, group, year, month, day, hour);
		return super.query((QueryImpl)query);
	}

	/**
	 * Expire Requests for one year
	 * 
	 * @throws WebOSBOException
	 */
	public void yearExpired() throws WebOSBOException {
		// Computes the cutoff as this moment one year ago.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -1);
		int[] ts = RequestUtils.timeParsing(cal.getTimeInMillis());
		// Removes buckets from earlier years, and buckets in the cutoff's year whose day value is at
		// most the cutoff's day.
		remove(new QueryImpl().field("year").lessThanOrEq(ts[0] - 1));
		remove(new QueryImpl().field("year").equal(ts[0]).field("day").lessThanOrEq(ts[2]));
	}

	@Override
	protected Class<UserStatiticsModel> getClassConvetor() {
		return UserStatiticsModel.class;
	}

	/**
	 * The indexes cover the year/month and year/day prefixes used by inc, summary and the
	 * queryBuilder filters, extended by context, user and module.
	 */
	@Override
	public void init() {
		ensureIndex("year,month");
		ensureIndex("year,day");
		ensureIndex("year,month,day");
		ensureIndex("year,month,day,hour");
		ensureIndex("year,month,webContext");
		ensureIndex("year,month,webContext,username");
		ensureIndex("year,month,webContext,username,module");
		ensureIndex("year,day,webContext");
		ensureIndex("year,day,webContext,username");
		ensureIndex("year,day,webContext,username,module");
		ensureIndex("year,day,hour,webContext,username,module");
		ensureIndex("year,month,day,webContext");
		ensureIndex("year,month,day,webContext,module");
		ensureIndex("year,month,day,webContext,username");
		ensureIndex("year,month,day,webContext,username,module");
	}

}
