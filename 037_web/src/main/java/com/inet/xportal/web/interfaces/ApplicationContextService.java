package com.inet.xportal.web.interfaces;

import com.googlecode.jsonrpc4j.JsonRpcService;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Application spring context callback for exposing jsonrpc service.
 * 
 *
 */
@JsonRpcService(ApplicationContextService.PATHCONTEXT_INDEX)
public interface ApplicationContextService {

	static final String PATHCONTEXT_INDEX = "/pathcontext/pageindex";

	/**
	 * Page url on wms4j.
	 * @param sitePrefix        firm sitePrefix
	 * @param firmPrefix        firm firmPrefix
	 * @param url               page url
	 * @param requestParams     request parameters
	 * @return                  XStream page
	 */
	public String pagePath(String sitePrefix, String firmPrefix, String url,
			JSONObject requestParams);

	/**
	 * Path of a context (contextID) of the application for the organization; "#" when the
	 * service has none.
	 */
	default String contextPath(String application, String contextID, String organId, Map<String, Object> params) {
		return "#";
	}
}
