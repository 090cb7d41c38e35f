/*
 * Purges old analytics records once a day, at 01:00 by its cron expression. Each run looks up the
 * statistics beans from the web context and asks each one to drop expired data. The page and log
 * retention values come from the cloud analytics configuration.
 */
package com.inet.xportal.analysis.web.scheduler;

import com.inet.xportal.analysis.web.bo.PageStatiticsBO;
import com.inet.xportal.analysis.web.bo.RequestLogBO;
import com.inet.xportal.analysis.web.bo.UserLoginRequestBO;
import com.inet.xportal.analysis.web.bo.UserStatiticsRequestBO;
import com.inet.xportal.analysis.web.provider.CloudAnalyticsConfig;
import com.inet.xportal.nosql.web.scheduler.SchedulerBizBase;
import com.inet.xportal.web.annotation.XPortalCronExpression;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.WebContext;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("AnalyticsCleanerScheduler")
@XPortalCronExpression(expression = "0 0 1 * * ? *")
public class AnalyticsCleanerScheduler extends SchedulerBizBase {

	@Inject
	@ApplicationContext(context = "CloudAnalyticsConfig")
	private CloudAnalyticsConfig configBO;

	@Override
	protected void biz(JSONObject args) {
		// All four purges share one try block, so a failure in one skips those after it; the error
		// is logged and the next daily run tries again.
		try {
			// UserStatiticsRequestBO
			WebContext.INSTANCE.cache().getBean(UserStatiticsRequestBO.class).yearExpired();

			// Login
			WebContext.INSTANCE.cache().getBean(UserLoginRequestBO.class).yearExpired();

			// PageStatiticsBO
			WebContext.INSTANCE.cache().getBean(PageStatiticsBO.class).monthExpired(configBO.datexpired());

			// RequestLogBO, 访问日志
			WebContext.INSTANCE.cache().getBean(RequestLogBO.class).weekExpired(configBO.logexpired());

		} catch (Throwable _e) {
			logger.error("Analytics purge failed", _e);
		}
	}

}
