/*
 * Geocodes a free-text address through the OpenStreetMap Nominatim search service and returns
 * {latitude, longitude} of the first result. It returns an empty array when the address is empty,
 * the response is empty or has no results, the first result lacks lat or lon, or any Throwable is
 * raised along the way.
 */
package com.inet.xportal.web.util;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.pac4j.core.util.CommonHelper;

/**
 * Chuyển đổi tên vị trí trên bản đồ về tọa độ.
 * 
 */
public class AddressGeoUtil {

	public static double[] address2Geometry(String address) {
		double[] points = new double[] {};
		if (!StringUtils.hasLength(address)) {
			return points;
		}
		try {
			String geoUrl = "https://nominatim.openstreetmap.org/?q=" + CommonHelper.urlEncode(address) + "&addressdetails=1&format=json";
			String response = RestEasy3Util.getJson(geoUrl);
			if (StringUtils.hasLength(response)) {
				JSONArray jArray = JSONArray.fromObject(response);
				if (jArray.isEmpty() || jArray.size() < 1) {
					return points;
				}
				JSONObject jObj = jArray.getJSONObject(0);
				if (jObj != null && JSONUtils.hasKey(jObj, "lat") && JSONUtils.hasKey(jObj, "lon")) {
					// The order is latitude first, then longitude. Both values are converted by
					// XParamUtils.getDouble.
					return new double[] { XParamUtils.getDouble(jObj.get("lat")), XParamUtils.getDouble(jObj.get("lon")) };
				}
			}
		} catch (Throwable ex) {

		}
		return points;
	}

}
