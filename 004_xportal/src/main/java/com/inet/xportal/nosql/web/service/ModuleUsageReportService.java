/*
 * Event handler that records each module use as a local ModuleUsageReport keyed by user code. When
 * this instance has both a web context and a cloud domain, it also records the use as a cloud
 * FirmModuleUsage. Both records get their time buckets from one Calendar reading.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.cloud.bo.FirmModuleUsageBO;
import com.inet.xportal.cloud.model.FirmModuleUsage;
import com.inet.xportal.nosql.web.bo.ModuleUsageReportBO;
import com.inet.xportal.nosql.web.model.ModuleUsageReport;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.ModuleUsageMessage;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("ModuleUsageReportService")
@XPortalEvent(clazz = ModuleUsageMessage.class)
public class ModuleUsageReportService implements EventProvider<ModuleUsageMessage> {

    private static final Logger logger = LoggerFactory.getLogger(ModuleUsageReportService.class);

    @Inject
    private ModuleUsageReportBO reportBO;

    @Inject
    private FirmModuleUsageBO firmUsageBO;

    @Override
    public void delivery(ModuleUsageMessage message) {

	logger.debug("usage report: {} and {}", reportBO, firmUsageBO);

	// A message missing either the module or the user code is ignored, and nothing is written.
	if (StringUtils.hasLength(message.getModule()) && StringUtils.hasLength(message.getUsercode())) {

	    // This is read once, so the local and cloud records share the same hour, day, week, month
	    // and year.
	    Calendar now = Calendar.getInstance();

	    ModuleUsageReport report = new ModuleUsageReport();
	    report.setModule(message.getModule());
	    report.setUsercode(message.getUsercode());
	    report.setHour(now.get(Calendar.HOUR_OF_DAY));
	    report.setDay(now.get(Calendar.DAY_OF_YEAR));
	    report.setWeek(now.get(Calendar.WEEK_OF_YEAR));
	    // Calendar.MONTH is zero-based, so January is stored as 0.
	    report.setMonth(now.get(Calendar.MONTH));
	    report.setYear(now.get(Calendar.YEAR));

	    logger.debug("Save to firm local");

	    reportBO.add(report);

	    // The cloud record is written only after the local one, and only if both values are
	    // non-empty, since together they form the firm id.
	    if (StringUtils.hasLength(WebContext.INSTANCE.cache().getWebContext())
		    && StringUtils.hasLength(WebContext.INSTANCE.cache().getCloudDomain())) {

		FirmModuleUsage usage = new FirmModuleUsage();
		usage.setModule(message.getModule());
		// The firm id is the web context and the cloud domain joined by a dot; the cloud record
		// holds no user code.
		usage.setFirmID(WebContext.INSTANCE.cache().getWebContext() + "."
			+ WebContext.INSTANCE.cache().getCloudDomain());
		usage.setHour(now.get(Calendar.HOUR_OF_DAY));
		usage.setDay(now.get(Calendar.DAY_OF_YEAR));
		usage.setWeek(now.get(Calendar.WEEK_OF_YEAR));
		usage.setMonth(now.get(Calendar.MONTH));
		usage.setYear(now.get(Calendar.YEAR));

		logger.debug("Save to firm cloud");

		firmUsageBO.add(usage);
	    }
	}
    }
}
