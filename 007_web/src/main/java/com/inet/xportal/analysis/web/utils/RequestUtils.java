/*
 * Static helpers for request analysis. They pick the context that a request or firm is stored
 * under and split the current or a given time into Calendar fields. They also add filters,
 * projections and groupings to a JSONDB query. The time arrays use zero-based months and the day
 * of the year, the same values the range query falls back to.
 */
package com.inet.xportal.analysis.web.utils;

import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class RequestUtils {

	/**
	 * A non-empty organisation id wins; otherwise the firm context is returned as is, even if null
	 * or empty.
	 */
	public static String getFirmContext(RequestAnalysisMessage message) {
		if (StringUtils.hasLength(message.getOrganId())) {
			return message.getOrganId();
		} else {
			return message.getFirmContext();
		}
	}

	/**
	 * Steps back one calendar day and keeps the current hour. At 00:30 on January 1 it gives the
	 * previous year, month 11 and day 365 or 366.
	 */
	public static int[] timeYesterday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_YEAR);
		return new int[] { year, month, day, hour };
	}

	/**
	 * @return {year,month,day,hour,minute,milliseconds}
	 */
	public static int[] timeParsing(long time) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_YEAR);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// Seconds and milliseconds fold into one value, e.g. 12 s 345 ms gives 12345.
		int milliseconds = c.get(Calendar.SECOND) * 1000
				+ c.get(Calendar.MILLISECOND);
		return new int[] { year, month, day, hour, minute, milliseconds };
	}

	public static void queryBuilder(Query<JSONDB> queryObject,
			Map<String, Object> condition) {
		// A null or empty map adds nothing, and null values are skipped. Lists become an in filter
		// and other values an equality filter, with each key as the field name.
		if (!CollectionUtils.isEmpty(condition)) {
			Iterator<String> iter = condition.keySet().iterator();
			while (iter.hasNext()) {
				String keyword = iter.next();
				Object value = condition.get(keyword);
				if (value != null) {
					if (value instanceof List) {
						queryObject.field(keyword).in((List<?>) value);
					} else {
						queryObject.field(keyword).equal(value);
					}
				}
			}
		}
	}

	/**
	 * 构建查询条件
	 * 
	 * @param rangeType
	 *            1 按天范围，其他按月范围
	 */
	public static void queryBuilder(Query<JSONDB> queryObject,
			String groupName, int year, int rangeType, int start, int end) {
		queryObject.field("year").equal(year);// 指定具体年份
		// A negative start or end replaces both bounds with the current day of the year, or the
		// current zero-based month when the range is by month.
		if (start < 0 || end < 0) {
			Calendar c = Calendar.getInstance();
			start = rangeType == 1 ? c.get(Calendar.DAY_OF_YEAR) : c.get(Calendar.MONTH);
			end = start;
		}
		// Without a group name, rows are grouped only by time fields. With one, groupName is
		// projected and grouped ahead of them.
		if (!StringUtils.hasLength(groupName)) {
			if (rangeType == 1) {// 按天范围，按小时分组
				// Day bounds are inclusive days of the year, e.g. 32 to 59 covers February in a
				// non-leap year.
				queryObject.field("day").greaterThanOrEq(start)
						.field("day").lessThanOrEq(end);
				queryObject.projection("day", "hour", "count")
						.group(GroupOperator.FIRST, "day", "hour")
						.group(GroupOperator.SUM, false, "count");
			} else {// 按月范围，按天分组
				// Month bounds are inclusive zero-based months, so 0 to 2 means January through
				// March.
				queryObject.field("month").greaterThanOrEq(start)
						.field("month").lessThanOrEq(end);
				queryObject.projection("month", "day", "count")
						.group(GroupOperator.FIRST, "month","day")
						.group(GroupOperator.SUM, false, "count");
			}
		} else {
			if (rangeType == 1) {// 按天范围，按小时分组
				queryObject.field("day").greaterThanOrEq(start)
						.field("day").lessThanOrEq(end);
				queryObject.projection(groupName, "day", "hour", "count")
						.group(GroupOperator.FIRST, groupName, "day", "hour")
						.group(GroupOperator.SUM, false, "count");
			} else {// 按月范围，按天分组
				queryObject.field("month").greaterThanOrEq(start)
						.field("month").lessThanOrEq(end);
				queryObject.projection(groupName, "month", "day", "count")
						.group(GroupOperator.FIRST, groupName, "month", "day")
						.group(GroupOperator.SUM, false, "count");
			}
		}
	}

	/**
	 * The context a firm's records are stored under: the organisation id of the firm prefix, else
	 * the given web context.
	 */
	public static String firmContext(String webContext, String firmPrefix) {
		// An empty prefix skips the organisation lookup, and an empty lookup result also falls
		// back to webContext.
		String organId = StringUtils.hasLength(firmPrefix) ? OrganizationManager.INSTANCE.getOrganId(firmPrefix) : "";
		return StringUtils.hasLength(organId) ? organId : webContext;
	}

	/**
	 * The first two path segments of a page uri, {context, module}, e.g. "/acme/crm/list.cpx" gives
	 * {"acme", "crm"}; null when the uri has fewer than three segments.
	 */
	public static String[] getModule(String uri) {
		if (!StringUtils.hasLength(uri)) {
			return null;
		}
		// Tokens are trimmed and empty ones dropped, so a leading or doubled slash adds no
		// segment. "/acme/crm" has two segments and gives null.
		String[] segments = StringUtils.tokenizeToStringArray(uri, "/");
		return segments.length < 3 ? null : new String[] { segments[0], segments[1] };
	}
}
