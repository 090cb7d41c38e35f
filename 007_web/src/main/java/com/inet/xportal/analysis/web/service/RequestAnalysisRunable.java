/*
 * Analyses a fixed batch of analytics messages on whatever thread runs it, passing each message in
 * list order to the injected analysis business object.
 */
package com.inet.xportal.analysis.web.service;

import com.inet.xportal.analysis.web.bo.RequestAnalysisBO;
import com.inet.xportal.analysis.web.data.AnalyticsMessage;

import java.util.List;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;

public class RequestAnalysisRunable implements Runnable {

	@Inject
	private RequestAnalysisBO analyticsBO;
	
	private final List<AnalyticsMessage> messages;
	
	public RequestAnalysisRunable(List<AnalyticsMessage> messages){
		this.messages=messages;
	}

	@Override
	public void run() {
		// A null or empty batch does nothing.
		if(CollectionUtils.isEmpty(messages)){
			return;
		}
		
		for(final AnalyticsMessage _new : messages){
			analyticsBO.analytics(_new);
		}
	}

}
