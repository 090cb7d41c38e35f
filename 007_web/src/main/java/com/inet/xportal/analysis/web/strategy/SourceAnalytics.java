/*
 * Works out where a request came from and stores that as a source statistic through the source
 * statistics business object. The referer is first matched by the cached source tracker; the
 * application name is the fallback.
 */
package com.inet.xportal.analysis.web.strategy;

import com.inet.xportal.analysis.web.bo.SourceStatiticsBO;
import com.inet.xportal.analysis.web.bo.SourceTrackerBO;
import com.inet.xportal.analysis.web.model.SourceStatitics;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("SourceAnalytics")
public class SourceAnalytics extends StatiticsAbstraction<SourceStatitics> {
	@Override
	protected SourceStatitics matched(RequestAnalysisMessage message) {
		// A referer is required even for the application fallback, so a message with only an
		// application name yields null.
		if (StringUtils.hasLength(message.getReferer())) {
			String source = WebContext.INSTANCE.cache()
					.getBean(SourceTrackerBO.class)
					.matched(message.getReferer());
			// The tracker's match for the referer wins, and the application name is used only when
			// that match is empty.
			if (StringUtils.hasLength(source)) {
				SourceStatitics statitics = new SourceStatitics();
				statitics.setSource(source);
				return statitics;
			} else if (StringUtils.hasLength(message.getApplication())) {
				SourceStatitics statitics = new SourceStatitics();
				statitics.setSource(message.getApplication());
				return statitics;
			}
		}
		return null;
	}

	@Override
	protected void save(SourceStatitics statitics) {
		WebContext.INSTANCE.cache().getBean(SourceStatiticsBO.class)
				.add(statitics);
	}

}
