package com.inet.xportal.cms.web.util;

import com.inet.xportal.cloud.bo.CloudContextReloadBO;
import com.inet.xportal.cloud.message.ContextReloadMessage;
import com.inet.xportal.cms.web.data.RatingDTO;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * The type Cms item utils.
 */
public class CMSItemUtils {

	/**
	 * Gets content.
	 *
	 * @param area the cms area
	 * @param code the prefix
	 * @return the content
	 */
	public static CMSItemModel getContent(String area, String code){
		return getContent(area + "/" + code);
	}

	/**
	 * Get content cMS item model.
	 *
	 * @param code the prefix
	 * @return the cMS item model
	 */
	public static CMSItemModel getContent(String code){
		String val = "";
		try {
			val = WebContentManager.INSTANCE.getFifo("LOCALNEWS", code, 50);
			if (!StringUtils.hasLength(val)) {
				return null;
			} else {
				return JSONUtils.toObject(val, CMSItemModel.class);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets content.
	 *
	 * @param area the area
	 * @param code the prefix
	 * @param data the data
	 */
	public static void setContent(String area, String code, CMSItemModel data) {
		setContent(area + "/" + code, data);
	}

	/**
	 * Sets content.
	 *
	 * @param code   the prefix
	 * @param data the data
	 */
	public static void setContent(String code, CMSItemModel data) {
		try {
			String val = JSONUtils.toString(data);
			WebContentManager.INSTANCE.setFifo("LOCALNEWS", code, val, 50);
		} catch (Exception ex) {
		}
	}

	/**
	 * Remove content.
	 *
	 * @param area the area
	 * @param code the  code
	 */
	public static void removeContent(String area, String code){
		removeContent(area + "/" + code);
	}

	/**
	 * Remove content.
	 *
	 * @param code the  code
	 */
	public static void removeContent(String code){
		try {
			WebContentManager.INSTANCE.cache().removeItem(code);
		} catch (Exception ex) {
		}
	}

	/**
	 * Clear prefix cache.
	 *
	 * @param prefix the prefix
	 */
	public static void clearPrefixCache(String prefix) {
		Set<String> codes = WebContentManager.INSTANCE.cache().getKeys();
		for (String value : codes) {
			if (value.startsWith(prefix)) {
				WebContentManager.INSTANCE.cache().removeItem(value);
			}
		}
		ContextReloadMessage clear = new ContextReloadMessage();
		clear.setContextID("RESTART-WEBCONTENT");
		clear.setOrganID(prefix);
		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CloudContextReloadBO.class, clear));
	}

	/**
	 * Update rating.
	 *
	 * @param content the content
	 * @param action  the action
	 * @param params the params
	 */
	public static void UpdateRating(CMSItemModel content, AbstractBaseAction action, Map<String, Object> params) {
		String rate = XParamUtils.getString("rate", params);
		if (StringUtils.hasLength(rate)) {
			JSONObject json = JSONObject.fromObject("{items:" + rate + "}");
			Object value = json.get("items");
			if (value instanceof JSONArray) {
				int len = ((JSONArray) value).size();
				for (int i = 0; i < len; i++) {
					UpdateRating(content, ((JSONArray) value).getJSONObject(i));
				}
			} else if (value instanceof JSONObject) {
				UpdateRating(content, (JSONObject) value);
			}
		}
	}

	/**
	 * Update rating.
	 *
	 * @param content the content
	 * @param json    the json
	 */
	public static void UpdateRating(CMSItemModel content, JSONObject json) {
		if (json.has("name") && json.has("point")) {
			int point = json.getInt("point");
			if (point <= 0) {
				point = 1;
			}
			RatingDTO rt = new RatingDTO();
			rt.setName(json.getString("name"));
			int index = content.getPoints().indexOf(rt);
			if (index >= 0) {
				rt = content.getPoints().get(index);
				rt.setCount(rt.getCount() + 1);
				rt.setPoint(rt.getPoint() + point);
				content.getPoints().remove(index);
			} else {
				rt.setCount(1);
				rt.setPoint(point);
			}
			rt.setRating((float) rt.getPoint() / rt.getCount());
			content.getPoints().add(rt);
			int dot = 0, count = 0;
			for (RatingDTO r : content.getPoints()) {
				dot += r.getPoint();
				count += r.getCount();
			}
			content.setRating(count > 0 ? (float) dot / count : 0);
		}
	}
}
