/*
 * Applies request parameters to a tab: element link flags come from "element", per-name ratings
 * from "rate". Each parameter string is wrapped as the items value of a JSON object, so a single
 * object or an array both parse, and each item goes to the JSONObject overload. Element updates
 * only touch entries already in the list. Rating updates replace or add entries in the points list
 * and then recompute the tab's overall rating.
 */
package com.inet.xportal.cms.web.util;

import com.inet.xportal.cms.web.data.CMSTabBase;
import com.inet.xportal.cms.web.data.LinkType;
import com.inet.xportal.cms.web.data.RatingDTO;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Tab base utils
 */
public class TabBaseUtil {

	public static void ElementUpdate(CMSFirm firm, CMSTabBase tabBase, AbstractBaseAction action, Map<String, Object> context) {
		// adjust tabgroup/elements
		String strLabels = XParamUtils.getString("element", context);
		if (StringUtils.hasLength(strLabels)) {
			// Any items value that is neither an array nor an object is ignored.
			JSONObject jsonObject = JSONObject.fromObject("{items:" + strLabels + "}");
			Object jsonObj = jsonObject.get("items");
			if (jsonObj instanceof JSONArray) {
				int len = ((JSONArray) jsonObj).size();
				for (int i = 0; i < len; i++) {
					ElementUpdate(tabBase, ((JSONArray) jsonObj).getJSONObject(i));
				}
			} else if (jsonObj instanceof JSONObject) {
				ElementUpdate(tabBase, (JSONObject) jsonObj);
			}
		}
	}

	public static void ElementUpdate(CMSTabBase tabBase, JSONObject jsonObj) {
		if (jsonObj.has("code")) {
			PairValueDTO itemLabel = new PairValueDTO();
			itemLabel.setName(jsonObj.getString("code"));
			// Unknown codes are ignored. tabgroupAdjustment writes the same value field with the
			// menu name, so whichever runs last wins.
			int entry = tabBase.getElements().indexOf(itemLabel);
			if (entry >= 0) {
				tabBase.getElements().get(entry).setUuid(jsonObj.has(SiteMenuUtil.CMS_ITEM_ID) ? jsonObj.getString(SiteMenuUtil.CMS_ITEM_ID) : "");
				if (jsonObj.has(SiteMenuUtil.PAGE_LINK) && jsonObj.getBoolean(SiteMenuUtil.PAGE_LINK)) {
					tabBase.getElements().get(entry).setValue(LinkType.INTERNAL.name());
				} else {
					tabBase.getElements().get(entry).setValue(LinkType.EXTERNAL.name());
				}
			}
		}
	}
	
	public static void UpdateRating(CMSTabBase tabBase, AbstractBaseAction action, Map<String, Object> context) {
		String strRating = XParamUtils.getString("rate", context);
		if (StringUtils.hasLength(strRating)) {
			UpdateRating(tabBase, strRating);
		}
	}

	public static void UpdateRating(CMSTabBase tabBase, String strRating) {
		if (StringUtils.hasLength(strRating)) {
			JSONObject jsonObject = JSONObject.fromObject("{items:" + strRating + "}");
			Object jsonObj = jsonObject.get("items");
			if (jsonObj instanceof JSONArray) {
				int len = ((JSONArray) jsonObj).size();
				for (int i = 0; i < len; i++) {
					UpdateRating(tabBase, ((JSONArray) jsonObj).getJSONObject(i));
				}
			} else if (jsonObj instanceof JSONObject) {
				UpdateRating(tabBase, (JSONObject) jsonObj);
			}
		}
	}

	@SuppressWarnings("unused")
	public static void UpdateRating(CMSTabBase tabBase, JSONObject jsonObj) {
		// override tab Points elements
		if (jsonObj.has("name")) {
			RatingDTO rating = new RatingDTO();
			rating.setName(jsonObj.getString("name"));
			// A matching rating is taken out and added again below, which moves it to the end of
			// the list.
			int entry = tabBase.getPoints().indexOf(rating);
			if (entry >= 0) {
				rating = tabBase.getPoints().get(entry);
				tabBase.getPoints().remove(entry);
			}
			rating.setCount(rating.getCount() + 1);
			int point = 0;
			int average = 0;
			if (jsonObj.has("point")) {
				// Votes are clamped to 1..5 and added to the total. Example: total 8 over 2 votes
				// plus a vote of 7 gives count 3, total 13, rating 13/3 ≈ 4.33.
				int value = jsonObj.getInt("point");
				if (value <= 0) {
					value = 1;
				}
				if (value >= 5) {
					value = 5;
				}
				rating.setPoint(rating.getPoint() + value);
				rating.setRating((float) rating.getPoint() / rating.getCount());
			} else if (jsonObj.has("rating")) {
				// A direct rating is clamped the same way and the total is rebuilt as rating times
				// count, truncated: rating 4 at count 3 gives 12. With neither key, only the count
				// grows.
				int value = jsonObj.getInt("rating");
				if (value <= 0) {
					value = 1;
				}
				if (value >= 5) {
					value = 5;
				}
				rating.setRating(value);
				rating.setPoint((int) (rating.getRating() * rating.getCount()));
			}
			tabBase.getPoints().add(rating);
			// Adjust Rating
			float summe = 0;
			// The tab rating is the plain mean of the per-name ratings, not weighted by their
			// counts.
			for (RatingDTO rate : tabBase.getPoints()) {
				summe += rate.getRating();
			}
			tabBase.setRating(tabBase.getPoints().size() > 0 ? summe / (float) tabBase.getPoints().size() : 0f);
		}
	}
}
