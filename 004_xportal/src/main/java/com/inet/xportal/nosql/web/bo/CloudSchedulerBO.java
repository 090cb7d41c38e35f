/*
 * Persists business scheduler entries in the icloudplatform-scheduler collection and hands the
 * earliest pending trigger time to CloudSchedulerBusinessBO. An entry counts as pending when
 * nextTrigger is at least 0 and processing is 0. -1 marks an entry that is not scheduled. On init,
 * stored entries are pruned to the bean names that SchedulerManager still holds. The remaining
 * entries are reset to processing 0 with a freshly computed nextTrigger, and then trigger arms the
 * earliest of them.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.common.CloudSchedule;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.scheduler.SchedulerSmartJobEx;
import com.inet.xportal.web.cache.SchedulerManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.model.SchedulerModel;
import com.inet.xportal.web.scheduler.service.CloudSchedulerBusinessBO;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CloudSchedulerBO")
public class CloudSchedulerBO extends MagicContentBO<SchedulerModel> implements BeanInitiateInvoke{
	private static final Logger logger=LoggerFactory.getLogger(CloudSchedulerBO.class);
	
	@Inject
	private CloudSchedulerBusinessBO schedulerBO;
	
	/**
	 * Static and shared by every instance. It tells the inherited conversion to read the parameter
	 * field as a JSONObject.
	 */
	static Map<String,Class<?>> childrenConvert=new HashMap<String,Class<?>>();
	static{
		childrenConvert.put("parameter", JSONObject.class);
	}
	
	@Inject
	public CloudSchedulerBO(MagicContentBF mf){
		super(mf,"icloudplatform-scheduler");
	}

	@Override
	protected Class<SchedulerModel> getClassConvetor() {
		return SchedulerModel.class;
	}
	
	@Override
	protected Map<String,Class<?>> childrenConvertMap(){
		return childrenConvert;
	}
	
	/**
	 * Deduplicates by beanName: an existing entry's uuid is returned and the argument is not
	 * stored. New entries always start with processing 0, so they count as pending.
	 */
	@Override
	public String add(SchedulerModel schedule)throws WebOSBOException{
		SchedulerModel previousModel=this.loadByName(schedule.getBeanName());
		if(previousModel!=null){
			return previousModel.getUuid();
		}
		schedule.setProcessing(0L);
		return super.add(schedule);
	}
	
	@Override
	public SearchDTO<SchedulerModel> query()throws WebOSBOException{
		return super.query((QueryImpl<JSONDB>)new QueryImpl().retrievedFields(false,"parameter","beanClass").order("beanName"));
	}

	public SchedulerModel loadByName(String name)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("beanName").equal(name);
		return super.load((QueryImpl<JSONDB>) query);
	}

	public long lastTrigger()throws WebOSBOException{
		Query query=(Query) ((Query) new QueryImpl().field("nextTrigger").greaterThanOrEq(0)).field("processing").equal(0);
		// The query is ordered ascending by nextTrigger before one entry is loaded. -1 is returned
		// when no pending entry exists.
		SchedulerModel schedule=super.load((QueryImpl<JSONDB>) query.order("nextTrigger"));
		if(schedule!=null){
			return schedule.getNextTrigger();
		}
		return -1;
	}
	
	/**
	 * Returns pending entries due by the given time, 0 <= nextTrigger <= nextTrigger argument.
	 */
	public SearchDTO<SchedulerModel> queryByTriggerTime(final long nextTrigger)throws WebOSBOException{
		Query query=(Query) ((Query) new QueryImpl().field("nextTrigger").greaterThanOrEq(0)).field("processing").equal(0);
		query.field("nextTrigger").lessThanOrEq(nextTrigger);
		return super.query((QueryImpl<JSONDB>) query);	
	}
	
	public void trigger(){
		long lastTrigger=this.lastTrigger();
		trigger(lastTrigger);
	}
	
	/**
	 * A negative time, such as the -1 from lastTrigger, schedules nothing.
	 */
	public void trigger(final long nextTrigger){
		if(nextTrigger>=0){
			schedulerBO.nextScheduler(SchedulerSmartJobEx.class, nextTrigger);
		}
	}
	
	/**
	 * Deletes every entry whose beanName is not in the list.
	 */
	public void remove(List<String> applications)throws WebOSBOException{
			super.remove((QueryImpl<JSONDB>) (Query) new QueryImpl().field("beanName").notIn(applications));
	}
	
	@Override
	public void init() {
		this.ensureIndex("beanName");
		this.ensureIndex("nextTrigger");
		this.ensureIndex("nextTrigger,processing");
		this.ensureIndex("nextTrigger,overdue");
		if(SchedulerManager.INSTANCE.scheduler().cacheSize()<=0){
			// no scheduler registered, drop all stored schedules
			removeAll();
		}else{
			// keep only the schedules that are still registered
			remove(new ArrayList(SchedulerManager.INSTANCE.scheduler().getKeys()));
			// Only non-overdue entries that have a trigger time are recomputed here.
			SearchDTO<SchedulerModel> schedules=super.query((QueryImpl<JSONDB>) (Query) ((Query) new QueryImpl().field("overdue").equal(false)).field("nextTrigger").greaterThanOrEq(0));
			logger.debug("Overdue reset business scheduler : {}", schedules);
			if(schedules!=null&&schedules.getTotal()>0){
				for(SchedulerModel schedule:schedules.getItems()){
					schedule.setProcessing(0L);
					Calendar instance=Calendar.getInstance();
					// start counting from the configured hour when it is still ahead today
					if(schedule.getStartAt()>=0&&schedule.getStartAt()>instance.get(Calendar.HOUR_OF_DAY)){
						instance.set(Calendar.HOUR_OF_DAY, Math.min(schedule.getStartAt(), 23));
						instance.set(Calendar.MINUTE, 0);
						instance.set(Calendar.SECOND, 0);
						instance.set(Calendar.MILLISECOND, 1);
					}
					// Any failure to build or evaluate the cron expression stores -1. Such an
					// entry then drops out of the pending filters.
					try{
						schedule.setNextTrigger(new CloudSchedule(schedule.getCronExpression()).nextFireAfter(instance.getTime()));
					}catch(Throwable e){
						schedule.setNextTrigger(-1L);
					}
					// Each recomputed entry is written back before trigger reads the earliest
					// pending time.
					super.update(schedule.getUuid(), schedule);
				}
			}
			logger.debug("trigger all business scheduler");
			trigger();
		}
	}
}
