/*
 * Finds the stored schedulers that are due at a trigger time. For each one it moves the next
 * trigger on, stamps it with the current clock as processing and saves it, then returns the batch.
 * SchedulerBizBase later reads that processing stamp to push the next trigger forward by the run's
 * duration.
 */
package com.inet.xportal.nosql.web.scheduler;

import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.model.SchedulerModel;
import com.inet.xportal.web.scheduler.SchedulerSmartJob;

import java.util.List;

/**
 * Smart job handler, when the schedule time is reached to trigger the business of schedule.
 *
 */
public class SchedulerSmartJobEx extends SchedulerSmartJob {
    
    private final CloudSchedulerBO schedulerBO;

    public SchedulerSmartJobEx() {
        // Fetched from the web context's bean cache when the job is constructed, not injected.
        this.schedulerBO = WebContext.INSTANCE.cache().getBean(CloudSchedulerBO.class);
    }

    @Override
    protected List<SchedulerModel> businessTrigger(long triggerTime) throws WebOSBOException {
        // Mark all matched schedulers as processing and trigger them.
        SearchDTO result = this.schedulerBO.queryByTriggerTime(triggerTime);
        // A null result or a zero total falls through to the inherited lookup instead of returning
        // an empty list.
        if (result != null && result.getTotal() > 0) {
            for (SchedulerModel schedulerModel : (List<SchedulerModel>)result.getItems()) {
                nextTriggerTime(schedulerModel, triggerTime);
                schedulerModel.setProcessing(System.currentTimeMillis());
                this.schedulerBO.update(schedulerModel.getUuid(), schedulerModel);
            }
            return result.getItems();
        }

        return super.businessTrigger(triggerTime);
    }

    protected void nextJobTrigger() {
        this.schedulerBO.trigger();
    }

}
