/*
 * Updates one stored schedule entry, found by its beanName, from request parameters, recomputes
 * when it fires next and saves it. Validation failures add a ViolationDTO to the action and throw
 * WebOSBOException, so nothing is saved. Overdue and cluster keep their current values unless the
 * request overrides them. The cron expression and start hour change only when the request supplies
 * them. The next trigger time is computed from the cron expression before the record is updated
 * and the scheduler is triggered.
 */
package com.inet.xportal.nosql.web.scheduler.dataservice;

import com.inet.xportal.common.CloudSchedule;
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

import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http Request handler. Update a scheduler.
 */
@Named("systemschedulerupdate")
@XPortalDataService(roles = { "$firm_admin" }, description = "Scheduler service")
@XPortalPageRequest(uri = "system/scheduler/update", transaction = true, result = "json-xstream")
public class SchedulerUpdateDataservice extends DataServiceMarker {

  private static final Logger logger = LoggerFactory.getLogger(SchedulerUpdateDataservice.class);

  @Inject
  private CloudSchedulerBO schedulerBO;

  @SuppressWarnings("unchecked")
  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

    // beanName is the only lookup key, so a missing or empty value is rejected with
    // BEAN_NAME_MISSED before any load happens.
    String beanName = XParamUtils.getString("beanName", params);
    if (!StringUtils.hasLength(beanName)) {
      logger.error("Bean name is required.");
      action.getViolation().add(new ViolationDTO("BEAN_NAME", "BEAN_NAME", 1, "BEAN_NAME_MISSED"));
      throw new WebOSBOException("Bad request!");
    }

    SchedulerModel model = schedulerBO.loadByName(beanName);
    if (model == null) {
      logger.error("Bean {} is not found.", beanName);
      action.getViolation().add(new ViolationDTO("BEAN_NAME", "BEAN_NAME", 1, "BEAN_NOT_FOUND"));
      throw new WebOSBOException("Bad request!");
    }

    model.setOverdue(XParamUtils.getBoolean("overdue", params, model.isOverdue()));
    model.setCluster(XParamUtils.getBoolean("cluster", params, model.isCluster()));

    String expression = XParamUtils.getString("expression", params);
    // A missing startAt defaults to -1, and any negative value leaves the stored start hour
    // unchanged.
    int startAt = XParamUtils.getInteger("startAt", params, -1);
    if (StringUtils.hasLength(expression))
      model.setCronExpression(expression);

    if (startAt >= 0)
      model.setStartAt(startAt);

    // The calculation starts from now and moves to the start hour today only if that hour is still
    // ahead. For example, at 09:30 with startAt 14 the base becomes 14:00:00.001 today. A startAt
    // of 30 is clamped to 23:00. At 15:10 with startAt 14 the base stays at now.
    Calendar c = Calendar.getInstance();
    if (model.getStartAt() >= 0 && model.getStartAt() > c.get(Calendar.HOUR_OF_DAY)) {
      c.set(Calendar.HOUR_OF_DAY, Math.min(model.getStartAt(), 23));
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 1);
    }

    // If parsing or evaluation fails on an expression the caller just sent, the request is
    // rejected. If it fails on the stored expression, the entry is saved with nextTrigger -1.
    try {
      model.setNextTrigger(new CloudSchedule(model.getCronExpression()).nextFireAfter(c.getTime()));
    } catch (Throwable t) {
      if (StringUtils.hasLength(expression)) {
        logger.error("Cron expression {} is invalid.", expression, t);
        action.getViolation().add(new ViolationDTO("EXPRESSION", "EXPRESSION", 1, "EXPRESSION_INVALID"));
        throw new WebOSBOException("Bad request!");
      }
      model.setNextTrigger(-1);
    }

    if (model.getNextTrigger() > 0) {

    }

    model.setProcessing(0);
    // The record is saved before trigger() so the scheduler works from the new values.
    schedulerBO.update(model.getUuid(), model);
    schedulerBO.trigger();
    return new ObjectWebDataservice(model);
  }

}
