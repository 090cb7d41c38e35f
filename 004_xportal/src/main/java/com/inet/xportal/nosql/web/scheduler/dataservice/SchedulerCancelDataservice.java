/*
 * Admin request that stops a scheduler by setting its next trigger to -1, the value the activate
 * service treats as stopped. After the bean name is validated and the model loaded, an active
 * scheduler is saved with its processing stamp cleared. A stop report is then written and the
 * store is asked to fire its next trigger. An already stopped scheduler is returned unchanged.
 */
package com.inet.xportal.nosql.web.scheduler.dataservice;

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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To cancel an active schedule, then update and fire the schedulerBO.
 * 
 */
@Named("systemschedulercancel")
@XPortalDataService(roles = {"$firm_admin" }, description = "Scheduler service")
@XPortalPageRequest(uri = "system/scheduler/cancel", transaction = true, result = "json-xstream")
public class SchedulerCancelDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(SchedulerCancelDataservice.class);
    @Inject
    private CloudSchedulerBO schedulerBO;
    @Inject
    private SchedulerReportBO reportBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String beanName = XParamUtils.getString("beanName", params);
        // A null or empty name adds a BEAN_NAME_MISSED violation to the action before throwing.
        if (!StringUtils.hasLength(beanName)) {
            logger.error("Bean name is required.");
            action.getViolation().add(new ViolationDTO("BEAN_NAME", "BEAN_NAME", 1, "BEAN_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        SchedulerModel schedulerModel = this.schedulerBO.loadByName(beanName);
        // An unknown name records BEAN_NOT_FOUND in the same way.
        if (schedulerModel == null) {
            logger.error("Bean {} is not found.", beanName);
            action.getViolation().add(new ViolationDTO("BEAN_NAME", "BEAN_NAME", 1, "BEAN_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Zero counts as active here, so a next trigger of 0 is also stopped; only negative values
        // are skipped.
        if (schedulerModel.getNextTrigger() >= 0) {
            // Stop this schedule.
            schedulerModel.setNextTrigger(-1);
            // Clearing the processing stamp means SchedulerBizBase will not shift the trigger by
            // an elapsed time from an earlier run.
            schedulerModel.setProcessing(0L);
            this.schedulerBO.update(schedulerModel.getUuid(), schedulerModel);

            this.reportBO.report(beanName, "SCHEDULER-STOPPED", "Scheduler is manually stopped by " + SecurityUtil.getAlias());
            this.schedulerBO.trigger();
        }
        // The model is returned whether or not it was changed.
        return new ObjectWebDataservice(schedulerModel);
    }
}
