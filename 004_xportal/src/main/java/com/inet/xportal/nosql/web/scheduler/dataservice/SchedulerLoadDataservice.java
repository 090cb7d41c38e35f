/*
 * Admin read-only request that returns one stored scheduler by its bean name. It checks that a
 * name was given, loads the model from the scheduler store and wraps it for the JSON response.
 * Each failure adds a violation to the action and throws, so no partial result is returned.
 */
package com.inet.xportal.nosql.web.scheduler.dataservice;

import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.SchedulerModel;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To load information of an existing scheduler.
 * 
 */
@Named("systemschedulerload")
@XPortalDataService(roles = {"$firm_admin"}, description = "Scheduler service")
@XPortalPageRequest(uri = "system/scheduler/load", result = "json-xstream")
public class SchedulerLoadDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(SchedulerUpdateDataservice.class);

    @Inject
    private CloudSchedulerBO schedulerBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String beanName = XParamUtils.getString("beanName", params);
        // A null or empty beanName records BEAN_NAME_MISSED, and the lookup is never attempted.
        if (!StringUtils.hasLength(beanName)) {
            logger.error("Bean name is required.");
            action.getViolation().add(new ViolationDTO("BEAN_NAME", "BEAN_NAME", 1, "BEAN_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        SchedulerModel schedulerModel = this.schedulerBO.loadByName(beanName);
        // A name with no stored record records BEAN_NOT_FOUND and throws the same generic message
        // as the missing-name case, so only the violation code tells the two apart.
        if (schedulerModel == null) {
            logger.error("Bean {} is not found.", beanName);
            action.getViolation().add(new ViolationDTO("BEAN_NAME", "BEAN_NAME", 1, "BEAN_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // The model is returned as loaded, without changes or saving.
        return new ObjectWebDataservice(schedulerModel);
    }

}
