package com.inet.xportal.cms.web.util;

import com.inet.xportal.cms.web.message.CMSAnalysisMessage;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.CriteriaContainer;
import com.inet.xportal.xdb.query.Query;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

/**
 * The type Analytics util.
 */
public class AnalyticsUtil {

	/**
	 * Group builder.
	 *
	 * @param query  the query
	 * @param params the params
	 */
	public static void groupBuilder(Query<JSONDB> query, Map<String, List<String>> params) {
		int index = 0;
		CriteriaContainer[] group = new CriteriaContainer[params.size()];
		for (String key : params.keySet()) {
			List<String> values = params.get(key);
			if (CollectionUtils.isEmpty(values)) {
				group[index] = query.criteria("firm").equal(key);
			} else if (values.size() == 1) {
				group[index] = query.and(query.criteria("firm").equal(key), query.criteria("category").equal(values.get(0)));
			} else {
				group[index] = query.and(query.criteria("firm").equal(key), query.criteria("category").in(values));
			}
			index++;
		}
		query.and(query.or(group));
	}

	/**
	 * Market img path.
	 *
	 * @param json the json
	 * @param uri  the uri
	 */
	public static void marketImgPath(JSONObject json, String uri) {
		String addUri = "application/summary/image" + XUriManager.INSTANCE.getExtension() + "?image=";
		json.put("imagePath", PageUtil.uriBuilder(uri, addUri));
	}

	/**
	 * Message builder cms analysis message.
	 *
	 * @param object the object
	 * @param action the action
	 * @return the cms analysis message
	 */
	public static CMSAnalysisMessage messageBuilder(CMSItemModel object, AbstractBaseAction action) {
		CMSAnalysisMessage message = new CMSAnalysisMessage();
		message.setSiteID(action.getSiteID());
		message.setFirm(object.getFirm());
		message.setCmsCategory(object.getCategories());
		message.setCmsItemID(object.getUuid());
		message.setLastView(object.getLastreviewed());
		message.setRequesTime(System.currentTimeMillis());
		return message;
	}

	/**
	 * Density period int.
	 *
	 * @param minus the minus
	 * @return the int
	 */
	public static int densityPeriod(int minus) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -minus);
		return densityPeriod(cal);
	}

	/**
	 * Density period int.
	 *
	 * @param calendar the calendar
	 * @return the int
	 */
	public static int densityPeriod(Calendar calendar) {
		return calendar.get(Calendar.YEAR) + (calendar.get(Calendar.DAY_OF_YEAR) * 1000);
	}
}
