/*
 * Turns a request-analysis message that has an "action" adhoc entry into an action statistic, then
 * stores it through the action statistics business object from the web context cache. The base
 * class calls matched first, and calls save only when matched returns a statistic.
 */
package com.inet.xportal.analysis.web.strategy;

import com.inet.xportal.analysis.web.bo.ActionStatiticsBO;
import com.inet.xportal.analysis.web.model.ActionStatitics;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.util.XParamUtils;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("ActionAnalytics")
public class ActionAnalytics extends StatiticsAbstraction<ActionStatitics> {
	@Override
	protected ActionStatitics matched(RequestAnalysisMessage message) {
		// Null or empty adhocs, or no "action" key, yield null, so nothing is saved for the
		// request.
		if (!CollectionUtils.isEmpty(message.getAdhocs())
				&& message.getAdhocs().containsKey("action")) {
			ActionStatitics statitics = new ActionStatitics();
			statitics.setName(XParamUtils.getString(message.getAdhocs().get(
					"action")));
			// The keyword is optional and stays unset when the key is absent.
			if (message.getAdhocs().containsKey("keyword")) {
				statitics.setKeyword(XParamUtils.getString(message.getAdhocs()
						.get("keyword")));
			}
			return statitics;
		}
		return null;
	}

	@Override
	protected void save(ActionStatitics statitics) {
		WebContext.INSTANCE.cache().getBean(ActionStatiticsBO.class)
				.add(statitics);
	}

}
