/*
 * Keeps one alert-schedule record per company, keyed by organId and holding a nextAlert time, and
 * hands due companies out one per call. alertNow registers a company that has no record by giving
 * it a nextAlert of 0. nextAlert then loads a record whose time is earlier than the given now,
 * moves its time to now and returns its organId, or an empty string when none is due. Records live
 * in the calbuilder-alert-scheduler store of CalContext.
 */
package com.inet.xportal.calbuilder.bo;

import com.inet.xportal.calbuilder.model.AlertScheduler;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 *
 * 功能描述:调度CRUD及自定义业务逻辑
 *
 */
@Named("AlertSchedulerBO")
public class AlertSchedulerBO extends MagicContentBO<AlertScheduler> implements BeanInitiateInvoke {
    
    /**
     * 实例化入口
     * 
     */
    @Inject
    protected AlertSchedulerBO(
            @ContentContext(context = "CalContext") MagicContentBF bf) {
        super(bf, "calbuilder-alert-scheduler");
    }

    /**
     * 更新company的下次提醒时间（不存在则新建）
     * @param organId 当前company
     * @param nextAlert 下次提醒时间
     */
    public void alertUpdate(String organId, long nextAlert) {
        QueryImpl qtmp = new QueryImpl();
        Query query = qtmp.field("organId").equal(organId);
        
        UpdateImpl update = new UpdateImpl();
        update.set("nextAlert", nextAlert);
        // alertNow relies on this call creating the record when no company matches.
        super.update(update, (QueryImpl) query, true);
    }
    
    /**
     * 获取Alert队列中等待的company
     * @param now 
     * @return String
     */
    public String nextAlert(long now){
        QueryImpl qtmp = new QueryImpl();
        Query query = qtmp.field("nextAlert").lessThan(now);
        // Example: after alertNow("A") sets 0, nextAlert(1000) finds 0 < 1000, sets 1000 and
        // returns A; a second nextAlert(1000) skips A because 1000 is not less than 1000.
        AlertScheduler load = load((QueryImpl) query);
        if (load != null) {
            this.alertUpdate(load.getOrganId(), now);
            return load.getOrganId();
        }
        return "";
    }
    
    /**
     * company 生成新的Alert队列
     * @param organId 当前company
     * @return boolean
     */
    public boolean alertNow(String organId){
        QueryImpl qtmp = new QueryImpl();
        Query query = qtmp.field("organId").equal(organId);
        if(super.count((QueryImpl) query) <= 0l){
            this.alertUpdate(organId, 0l);
            return true;
        }
        return false;
    }
    
    /*
     * (non 
     * Javadoc)
     * @see com.inet.xportal.web.interfaces.BeanInitiateInvoke#init()
     */
    public void init() {
        // Indexes the two fields that alertUpdate, nextAlert and alertNow query on.
        ensureIndex("organId");
        ensureIndex("nextAlert");
    }
    
    /* (non Javadoc)
     * @see com.inet.xportal.nosql.web.bo.MagicContentBO#getClassConvetor()
     */
    protected Class<AlertScheduler> getClassConvetor() {
        return AlertScheduler.class;
    }
}
