/*
 * Runs a daily job that calls expiredPeriod on the CMS analytics business object, but only when
 * analytics is not set to the data lake, the same flag that gates view counting in
 * CMSAnalysisService.
 */
package com.inet.xportal.cms.web.scheduler;

import com.inet.xportal.cms.web.bo.CMSAnalyticsBO;
import com.inet.xportal.nosql.web.scheduler.SchedulerBizBase;
import com.inet.xportal.web.annotation.XPortalCronExpression;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * In Quartz syntax, the cron expression below fires once a day at 01:00.
 */
@Named("ExpriedAnalyticsScheduler")
@XPortalCronExpression(expression = "0 0 1 * * ? *")
public class ExpriedAnalyticsScheduler extends SchedulerBizBase {

    @Override
    protected void biz(JSONObject params) {
        if (!ConfigureLoader.INSTANCE.getAnalytics().dataLake()) {
            try {
                CMSAnalyticsBO bo = (CMSAnalyticsBO) WebContext.INSTANCE.cache().getBean(CMSAnalyticsBO.class);

                bo.expiredPeriod();

            } catch (Throwable e) {
                // Any Throwable is caught and logged, so a failure ends only this run.
                logger.warn("Fail: {}", e);
            }
        }

    }

}
