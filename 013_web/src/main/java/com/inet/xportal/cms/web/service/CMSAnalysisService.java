/*
 * Receives CMS analysis events and adds one view to the site, firm, category and item named by
 * each message. Null messages are skipped, and nothing is recorded when analytics is set to the
 * data lake.
 */
package com.inet.xportal.cms.web.service;

import com.inet.xportal.cms.web.bo.CMSAnalyticsBO;
import com.inet.xportal.cms.web.message.CMSAnalysisMessage;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSAnalysisService")
@XPortalEvent
public class CMSAnalysisService implements EventProvider<CMSAnalysisMessage> {

	@Inject
	private CMSAnalyticsBO analyticsBO;

	@Override
	public void delivery(CMSAnalysisMessage t) {
		if (t == null || ConfigureLoader.INSTANCE.getAnalytics().dataLake())
			return;

		analyticsBO.incView(t.getSiteID(), t.getFirm(), t.getCmsCategory(), t.getCmsItemID(), 1);
	}
}
