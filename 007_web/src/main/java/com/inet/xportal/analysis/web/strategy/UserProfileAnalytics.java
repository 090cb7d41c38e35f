/*
 * Builds a visitor statistic from the visitor id, login name and user type of a request-analysis
 * message. It is stored through the user profile statistics business object whenever the visitor
 * id is present.
 */
package com.inet.xportal.analysis.web.strategy;

import com.inet.xportal.analysis.web.bo.UserProfileStatiticsBO;
import com.inet.xportal.analysis.web.model.UserProfileStatitics;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("UserProfileAnalytics")
public class UserProfileAnalytics extends
		StatiticsAbstraction<UserProfileStatitics> {

	@Override
	protected UserProfileStatitics matched(RequestAnalysisMessage message) {
		// Only the visitor id decides the match; the username and type are copied even when null,
		// so anonymous visitors are still recorded.
		if (StringUtils.hasLength(message.getVisitorID())) {
			UserProfileStatitics statitics = new UserProfileStatitics();
			statitics.setVisitorId(message.getVisitorID());
			statitics.setUsername(message.getUserLogin());
			statitics.setType(message.getUserType());
			return statitics;
		}
		return null;
	}

	@Override
	protected void save(UserProfileStatitics statitics) {
		WebContext.INSTANCE.cache().getBean(UserProfileStatiticsBO.class)
				.add(statitics);
	}

}
