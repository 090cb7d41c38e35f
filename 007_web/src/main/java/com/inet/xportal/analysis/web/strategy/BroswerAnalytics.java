/*
 * Builds a browser statistic from the browser name and version of a request-analysis message and
 * stores it through the browser statistics business object. A null result from matched tells the
 * base class to skip saving.
 */
package com.inet.xportal.analysis.web.strategy;

import com.inet.xportal.analysis.web.bo.BrowserStatiticsBO;
import com.inet.xportal.analysis.web.model.BrowserStatitics;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("BroswerAnalytics")
public class BroswerAnalytics extends StatiticsAbstraction<BrowserStatitics> {
	@Override
	protected BrowserStatitics matched(RequestAnalysisMessage message) {
		// Only a non-empty browser name counts as a match; the version is copied even when null or
		// empty.
		if (StringUtils.hasLength(message.getBrowser())) {
			BrowserStatitics statitics = new BrowserStatitics();
			statitics.setBrowser(message.getBrowser());
			statitics.setVersion(message.getVersion());
			return statitics;
		}
		return null;
	}

	@Override
	protected void save(BrowserStatitics statitics) {
		WebContext.INSTANCE.cache().getBean(BrowserStatiticsBO.class)
				.add(statitics);
	}

}
