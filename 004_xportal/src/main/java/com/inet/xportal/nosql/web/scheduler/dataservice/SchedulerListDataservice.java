/*
 * Admin read-only request that returns whatever the scheduler store's query() gives, wrapped for
 * the JSON response. It takes no parameters and, unlike the write services, is not marked
 * transactional.
 */
package com.inet.xportal.nosql.web.scheduler.dataservice;

import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * List all schedulers from database.
 * 
 */
@Named("systemschedulerlist")
@XPortalDataService(roles = {"$firm_admin" }, description = "Scheduler service")
@XPortalPageRequest(uri = "system/scheduler/list", result = "json-xstream")
public class SchedulerListDataservice extends DataServiceMarker {

    @Inject
    private CloudSchedulerBO schedulerBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The request parameters are ignored; no paging or filtering is applied here.
        return new ObjectWebDataservice(this.schedulerBO.query());
    }

}
