/*
 * Admin request that restarts a stopped scheduler, where a negative next trigger marks it as
 * stopped. It validates the bean name, loads the stored model, computes the next fire time from
 * the cron expression and clears the processing stamp. It then saves, reports the start and asks
 * the scheduler store to fire its next trigger. A scheduler that already has a non-negative next
 * trigger is returned unchanged.
 */
package com.inet.xportal.nosql.web.scheduler.dataservice;

import com.inet.xportal.common.CloudSchedule;
import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;
import com.inet.xportal.nosql.web.bo.SchedulerReportBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.SchedulerModel;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To activate a stopped schedule, then update and fire the schedulerBO.
 * 
 */
@Named("systemscheduleractive")
@XPortalDataService(roles = {"$firm_admin" }, description = "Scheduler service")
@XPortalPageRequest(uri = "system/scheduler/active", transaction = true, result = "json-xstream")
public class SchedulerActivateDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(SchedulerActivateDataservice.class);
    @Inject
    private CloudSchedulerBO schedulerBO;
    @Inject
    private SchedulerReportBO reportBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String beanName = XParamUtils.getString("beanName", params);
        // A missing or empty name adds a BEAN_NAME_MISSED violation and throws, so nothing is
        // loaded.
        if (!StringUtils.hasLength(beanName)) {
            logger.error("Bean name is required.");
            action.getViolation().add(new ViolationDTO("BEAN_NAME", "BEAN_NAME", 1, "BEAN_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        SchedulerModel schedulerModel = this.schedulerBO.loadByName(beanName);
        if (schedulerModel == null) {
            logger.error("Bean {} is not found.", beanName);
            action.getViolation().add(new ViolationDTO("BEAN_NAME", "BEAN_NAME", 1, "BEAN_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Only stopped schedulers are touched; a running one skips straight to the response, so a
        // repeated call just returns the model.
        if (schedulerModel.getNextTrigger() < 0) {
            // Calculate the next trigger time of this new schedule.
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            // The start hour is used only when it is later than the current hour. For example, at
            // 14:30 a start of 17 moves the base to 17:00:00.001 today, while a start of 9 leaves
            // the base at now and the cron picks its next slot after that.
            if (schedulerModel.getStartAt() >= 0 && schedulerModel.getStartAt() > calendar.get(Calendar.HOUR_OF_DAY)) {
                // User specifies the start hour in a day(.e.g. 9 means 9/AM, 17 means 17/PM).
                calendar.set(Calendar.HOUR_OF_DAY, Math.min(schedulerModel.getStartAt(), 23));
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 1);// Smallest, after 00:00:00/000
            }
            try {
                // A bad cron expression or any other failure leaves the scheduler stopped at -1,
                // yet it is still saved and the store trigger still fires.
                schedulerModel.setNextTrigger(new CloudSchedule(schedulerModel.getCronExpression()).nextFireAfter(calendar.getTime()));
            } catch (Throwable th) {
                schedulerModel.setNextTrigger(-1);
            }

            if (schedulerModel.getNextTrigger() > 0) {

            }

            schedulerModel.setProcessing(0L);
            this.schedulerBO.update(schedulerModel.getUuid(), schedulerModel);

            // The start report is written only when a positive fire time was found.
            if (schedulerModel.getNextTrigger() > 0) {
                this.reportBO.report(beanName, "SCHEDULER-STARTED", "Scheduler is manually started by " + SecurityUtil.getAlias());
            }
            this.schedulerBO.trigger();
        }

        return new ObjectWebDataservice(schedulerModel);
    }
}
