/*
 * Packs a page target into one Base64 token and unpacks it: pageEncodeBuilder writes a JSON object
 * with windowview, redirectURL and redirectParam keys, each only when non-empty, and
 * pageDecodeBuilder reads it back into a redirect URL and a parameter string.
 */
package com.inet.xportal.nosql.web.util;

import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.QueryStringParser;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class ActivityStreamUtil {
	
	public static String pageEncodeBuilder(String redirectURL, String redirectParamMD5){
		// The String argument is Base64-decoded and parsed as a query string into the parameter
		// map.
		return pageEncodeBuilder("", redirectURL, QueryStringParser.queryToMap(Base64.decodeToString(redirectParamMD5)));
	}
	
	public static String pageEncodeBuilder(String redirectURL, Map<String, Object> params){
		return pageEncodeBuilder("", redirectURL, params);
	}
	
	public static String pageEncodeBuilder(String windowView, String redirectURL, String redirectParamMD5){
		return pageEncodeBuilder(windowView, redirectURL, QueryStringParser.queryToMap(Base64.decodeToString(redirectParamMD5)));
	}
	
	public static String pageEncodeBuilder(String windowView, String redirectURL, Map<String, Object> params){
		// Returns an empty token when both view and URL are empty, even if parameters are given.
		if(!StringUtils.hasLength(windowView) && !StringUtils.hasLength(redirectURL)) return "";
		JSONObject json = new JSONObject();
		if(StringUtils.hasLength(windowView)) json.put("windowview", windowView);
		if(StringUtils.hasLength(redirectURL)) json.put("redirectURL", redirectURL);
		if(!CollectionUtils.isEmpty(params)) json.put("redirectParam", params);
		return Base64.encodeToString(json.toString().getBytes());
	}
	
	/**
	 * 
	 * @param encoded
	 * @return String[]{redirectURL, redirectParam}
	 */
	public static String[] pageDecodeBuilder(String encoded){
		String redirectURL = "";
		String redirectParam = "";
		if(StringUtils.hasLength(encoded)){
			try {
				// Any decode or parse failure is swallowed, leaving the values read so far or
				// empty strings.
				JSONObject json = JSONUtils.toJson(Base64.decodeToString(encoded));
				if(JSONUtils.hasKey(json, "windowview")) redirectURL = json.getString("windowview");
				// When both keys are present redirectURL wins over windowview, as both land in the
				// first slot.
				if(JSONUtils.hasKey(json, "redirectURL")) redirectURL = json.getString("redirectURL");
				if(JSONUtils.hasKey(json, "redirectParam")) redirectParam = json.getString("redirectParam");
			} catch (Throwable e) {
				// ignore...
			}
		}
		return new String[]{redirectURL, redirectParam};
	}

}
