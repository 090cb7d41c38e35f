/*
 * Registers cron-driven business beans: for a SchedulerBizAbstraction class carrying Named and
 * XPortalCronExpression, it builds a SchedulerModel from the annotation and computes its first
 * trigger time. It then stores the model through CloudSchedulerBO and maps the bean name to the
 * class in the scheduler manager. If the CloudSchedulerBO bean is unavailable, the class is
 * registered nowhere.
 */
package com.inet.xportal.nosql.web.scanner.impl;

import com.inet.xportal.common.CloudSchedule;
import com.inet.xportal.nosql.web.bo.CloudSchedulerBO;
import com.inet.xportal.web.annotation.ScheduleParam;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.annotation.XPortalCronExpression;
import com.inet.xportal.web.cache.SchedulerManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SchedulerDTO;
import com.inet.xportal.web.model.SchedulerModel;
import com.inet.xportal.web.scanner.AnnotationScanner;
import com.inet.xportal.web.scheduler.SchedulerBizAbstraction;

import java.util.Calendar;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalAnnotationScanner(annotations = "com.inet.xportal.web.annotation.XPortalCronExpression")
public class SchedulerBusinessScannerImpl extends AnnotationScanner {
    
    
    private final static Logger logger = LoggerFactory.getLogger(SchedulerBusinessScannerImpl.class);
    
    
    @Override
    public void analysis(String className){
        Class clz = ClassUtils.forName(className);
        if( isExtendedFrom(clz, SchedulerBizAbstraction.class ) ){
            if( clz.isAnnotationPresent(Named.class) && clz.isAnnotationPresent(XPortalCronExpression.class)){
                Named named = (Named)clz.getAnnotation(Named.class);
                XPortalCronExpression xp = (XPortalCronExpression)clz.getAnnotation(XPortalCronExpression.class);
                logger.debug("XPortalCronExpression class {}" ,className );
                CloudSchedulerBO bo = WebContext.INSTANCE.cache().getBean(CloudSchedulerBO.class);
                if( bo != null ){
                    SchedulerModel db = new SchedulerModel();
                    db.setCronExpression(xp.expression());
                    db.setBeanName(named.value());
                    db.setBeanClass(className);
                    
                    db.setStartAt(xp.startAt());
                    db.setOverdue(xp.overdue());
                    db.setCluster(xp.cluster());
                    db.setVariant(xp.variant());
                    db.setProcessing(0l);
                    
                    // Each ScheduleParam is copied by name into the model's parameter map.
                    if( xp.params() != null && xp.params().length > 0 ){
                        for( ScheduleParam c :  xp.params() ){
                            db.getParameter().put(c.name(), c.value());
                        }
                     }
                    
                    // An expression of -1 skips cron parsing and stores -1 as the next trigger,
                    // the same value stored when parsing fails.
                    if("-1".equals(db.getCronExpression())){
                        db.setNextTrigger(-1l);
                    }else{
                        try{
                             CloudSchedule cs = new CloudSchedule( db.getCronExpression() );
                             Calendar now = Calendar.getInstance();
                             // When startAt is later than the current hour, the search starts
                             // today at that hour, capped at 23, minute zero plus one millisecond;
                             // e.g. at 08:30 with startAt 14 the next fire is the first cron time
                             // after 14:00:00.001, while with startAt 6 it is the first one after
                             // now.
                             if( db.getStartAt() >= 0 && db.getStartAt() > now.get(Calendar.HOUR_OF_DAY) ){
                                  now.set(Calendar.HOUR_OF_DAY, Math.min(db.getStartAt(), 23));
                                  now.set(Calendar.MINUTE, 0);
                                  now.set(Calendar.SECOND, 0);
                                  now.set(Calendar.MILLISECOND, 1);
                             }
                             db.setNextTrigger( cs.nextFireAfter(now.getTime() ));
                           
                         }catch( Throwable e){
                             logger.warn("The cron expression {} is not validate! {}", db.getCronExpression() , e);
                             db.setNextTrigger(-1l);
                         }  
                    }
                    // The model goes to the business object, while the manager keeps the class
                    // under the Named value.
                    bo.add(db);
                    SchedulerDTO dto = new SchedulerDTO();
                    dto.setBeanClass(clz);
                    SchedulerManager.INSTANCE.scheduler().setItem(named.value(), dto);
                }
                
            }
        }
    }
}
