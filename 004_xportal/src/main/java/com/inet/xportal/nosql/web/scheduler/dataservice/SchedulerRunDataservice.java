/*
 * Admin request that runs a scheduler's job once on demand. It validates the bean name, loads the
 * stored model, resolves the bean class from the model and fetches the bean of that name from the
 * web context cache. When the bean is found, it builds a SchedulerBizEvent from the model, passes
 * it to jobExecution and then writes an execution report. The model's next trigger is sent as the
 * event's trigger time and is not changed here.
 */
package com.inet.xportal.nosql.web.scheduler.dataservice;

import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;
import com.inet.xportal.nosql.web.bo.SchedulerReportBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.SchedulerModel;
import com.inet.xportal.web.scheduler.SchedulerBizAbstraction;
import com.inet.xportal.web.scheduler.SchedulerBizEvent;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To run a schedule once, manually.
 * 
 */
@Named("systemschedulerrun")
@XPortalDataService(roles = {"$firm_admin" }, description = "Scheduler service")
@XPortalPageRequest(uri = "system/scheduler/run", result = "json-xstream")
public class SchedulerRunDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(SchedulerRunDataservice.class);

    @Inject
    private CloudSchedulerBO schedulerBO;

    @Inject
    private SchedulerReportBO reportBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String beanName = XParamUtils.getString("beanName", params);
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

        // The stored class name is resolved first so the cache lookup uses both name and type; the
        // cast requires the bean to extend SchedulerBizAbstraction.
        Class<?> cls = ClassUtils.forName(schedulerModel.getBeanClass());
        SchedulerBizAbstraction schedulerAbstraction = (SchedulerBizAbstraction) WebContext.INSTANCE.cache().getBean(schedulerModel.getBeanName(), cls);
        // If no bean is found, nothing runs and no report is written, but the model is still
        // returned without an error.
        if (schedulerAbstraction != null) {
            SchedulerBizEvent bizEvent = new SchedulerBizEvent();
            bizEvent.setCronExpression(schedulerModel.getCronExpression());
            bizEvent.setBeanName(schedulerModel.getBeanName());
            bizEvent.setTriggerTime(schedulerModel.getNextTrigger());
            // The event carries no cloud job; only the cron expression, name and trigger time come
            // from the stored model.
            bizEvent.setCloudJob(null);
            schedulerAbstraction.jobExecution(bizEvent);
            // The report follows jobExecution, so it is written only if that call returns without
            // throwing.
            this.reportBO.report(beanName, "SCHEDULER-EXECUTED", "Scheduler is manually executed by " + SecurityUtil.getAlias());
        }

        return new ObjectWebDataservice(schedulerModel);
    }

}
