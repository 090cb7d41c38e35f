/*
 * Records the platform of a request-analysis message as a platform statistic and stores it through
 * the platform statistics business object. A message without a platform produces null, which the
 * base class skips.
 */
package com.inet.xportal.analysis.web.strategy;

import com.inet.xportal.analysis.web.bo.PlatformStatiticsBO;
import com.inet.xportal.analysis.web.model.PlatformStatitics;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("PlatformAnalytics")
public class PlatformAnalytics extends StatiticsAbstraction<PlatformStatitics> {

	@Override
	protected PlatformStatitics matched(RequestAnalysisMessage message) {
		if (StringUtils.hasLength(message.getPlatform())) {
			PlatformStatitics statitics = new PlatformStatitics();
			statitics.setPlatform(message.getPlatform());
			return statitics;
		}
		return null;
	}

	@Override
	protected void save(PlatformStatitics statitics) {
		WebContext.INSTANCE.cache().getBean(PlatformStatiticsBO.class)
				.add(statitics);
	}

}
