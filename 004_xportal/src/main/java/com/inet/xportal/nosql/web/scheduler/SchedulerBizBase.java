package com.inet.xportal.nosql.web.scheduler;

import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;
import com.inet.xportal.nosql.web.bo.SchedulerReportBO;
import com.inet.xportal.web.model.SchedulerModel;
import com.inet.xportal.web.scheduler.SchedulerBizAbstraction;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Scheduler business base implementation.
 * 
 */
public abstract class SchedulerBizBase extends SchedulerBizAbstraction{
    
    @Inject
    private CloudSchedulerBO schdlDataBO;
    @Inject
    private SchedulerReportBO  reportBO;
    
    /**
     * Load information of this scheduler from database.
     * 
     * @param beanName
     * @return SchedulerModel if it is found, otherwise, return null.
     */
    protected final SchedulerModel loadSchedulerInfo(String beanName){
        return schdlDataBO.loadByName(beanName);
    }
    
    /**
     * Update infomation to database.
     * @param schedulerModel
     */
    protected final void updateSchedulerInfo(SchedulerModel schedulerModel){
        // A null model or a missing uuid writes nothing, because the update is keyed by uuid.
        if(schedulerModel==null||!StringUtils.hasLength(schedulerModel.getUuid())){
            return;
        }
        // processing holds the time the job was marked as running (SchedulerSmartJobEx stamps the
        // current time). The next trigger is pushed back by the run duration. For example, with
        // processing 1,000, now 6,000 and nextTrigger 60,000, the new value is 65,000. Resetting
        // processing to 0 keeps the shift from being applied twice.
        if(schedulerModel.getProcessing()>0){
            schedulerModel.setNextTrigger(schedulerModel.getNextTrigger()+(System.currentTimeMillis()-schedulerModel.getProcessing()));
            schedulerModel.setProcessing(0L);
        }
        this.schdlDataBO.update(schedulerModel.getUuid(), schedulerModel);
    }
    
    /**
     * Update parameter of this scheduler. If any.
     * 
     * @param parameter
     * @param key
     * @param value
     */
    protected final void updateParam(JSONObject parameter,String key, Object value){
        // A null parameter, an empty key or a null value is ignored. Otherwise put replaces any
        // existing value under the key.
        if(parameter==null||!StringUtils.hasLength(key)||value==null){
            return;
        }
        
        parameter.put(key,value);
    }
    
    @Override
    protected final void execution(SchedulerModel localInfo) {
        // Load newest information. 
        SchedulerModel model = loadSchedulerInfo(localInfo.getBeanName());
        logger.debug("Load scheduler {} from database: {}", localInfo.getBeanName(), model);
        if(model==null){
            // This schedule shoud not exist...
            this.reportBO.report(localInfo.getBeanName(), "SCHEDULER-NOT-FOUND", "Scheduler is not found!");
            return;
        }
        logger.debug("Biz of this scheduler is executing...");
        try {
            // Execute this biz session.
            biz(model.getParameter());
            this.reportBO.report(localInfo.getBeanName(), "SCHEDULER-EXECUTED", "Successfully!");
        }catch(Throwable th){
            // Throwable is caught so that a failing biz is reported with its parameter and never
            // escapes execution.
            this.reportBO.report(localInfo.getBeanName(), "ERROR", th.getMessage(),model.getParameter());
            logger.warn("Fail to execute {} business.", localInfo.getBeanName(), th);
        }finally{
            // This runs after success and failure alike, so the shifted next trigger is always
            // stored and trigger() is always called.
            logger.debug("Update scheduler infomation: {}",model.getNextTrigger());
            // Update schdlDataBO info. & trigger next fire of scheduler.
            updateSchedulerInfo(model);
            this.schdlDataBO.trigger();
        }
    }
    
    /**
     * Trigger a scheduler business session to cluster. 
     */
    public final void trigger(long triggerTime) {
        this.schdlDataBO.trigger(triggerTime);
    }

    /**
     * How to execute business of this scheduler.
     * 
     * @param parameter
     */
    protected abstract void biz(JSONObject parameter);    

}
