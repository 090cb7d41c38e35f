/*
 * Admin request that merges the request parameters into a scheduler's stored JSON parameter and
 * saves it. After the bean name is checked and the model loaded, each non-null request entry is
 * written into the parameter object. The model is then saved, and an update report is written with
 * the new parameter. The change reaches the job the next time SchedulerBizBase loads the model and
 * passes its parameter to biz.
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
 * To load a scheduler and update its parameter.
 * 
 */
@Named("systemschedulerparam")
@XPortalDataService(roles = {"$firm_admin" }, description = "Scheduler service")
@XPortalPageRequest(uri = "system/scheduler/param", transaction = true, result = "json-xstream")
public class SchedulerParamDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(SchedulerUpdateDataservice.class);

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

        // Every request entry is copied, including beanName itself, so it also ends up in the
        // stored parameter.
        for (String key : params.keySet()) {
            Object value = params.get(key);
            // Null values are skipped, so a parameter cannot be cleared by sending null.
            if (value == null) {
                continue;
            }
            // A leading underscore is stripped from the parameter name.
            String name = key.startsWith("_") ? key.substring(1) : key;
            // An existing key is replaced; a new key is added through accumulate, which stores the
            // value as-is for a fresh key. For example, _limit=5 becomes limit=5 whether or not
            // limit was set before.
            if (schedulerModel.getParameter().has(name)) {
                schedulerModel.getParameter().put(name, value);
            } else {
                schedulerModel.getParameter().accumulate(name, value);
            }
        }
        this.schedulerBO.update(schedulerModel.getUuid(), schedulerModel);

        // The report carries the whole parameter object after the merge.
        this.reportBO.report(beanName, "SCHEDULER-UPDATE", "Scheduler parameter is manually updated by " + SecurityUtil.getAlias(), schedulerModel.getParameter());

        return new ObjectWebDataservice(schedulerModel);
    }

}
