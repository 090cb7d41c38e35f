package com.inet.xportal.analysis.web.provider;

import net.sf.json.JSONObject;

/**
 * Contract for an engine that receives analytics events per property.
 */
public interface AnalyticsEngine {

	/***
	 * sends the given event data to the analytics engine.
	 * 
	 * @param property
	 * @param map
	 * @return status code of the engine
	 */
	int events(String property, JSONObject map);

}
