/*
 * Every fifteen minutes, per the cron expression, this collects the sizes gathered on cached
 * organizations into one OrganizationEviction message. It resets each collected size to zero and
 * publishes the message through PushEventBO when the message holds at least one entry.
 */
package com.inet.xportal.nosql.web.scheduler;

import com.inet.xportal.web.annotation.XPortalCronExpression;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.message.OrganizationEviction;

import java.util.Set;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * This service retrieve total size of organization.
 *
 */
@Named("OrganizationSizeScheduler")
@Default
@XPortalCronExpression(expression = "0 0/15 * * * ? *")
public class OrganizationSizeScheduler extends SchedulerBizBase {

	@Inject
	private PushEventBO eventBO;

	@Override
	protected void biz(final JSONObject json){
		
		if(OrganizationManager.INSTANCE.organization().cacheSize() <= 0){
			return;
		}

		OrganizationEviction eviction = new OrganizationEviction();
		for (String key : (Set<String>) (Set) OrganizationManager.INSTANCE.organization().getKeys()) {
			OrganizationDTO organ = OrganizationManager.INSTANCE.organization().getItem(key);
			// Only non-zero sizes are sent and then zeroed, so each run reports what built up
			// since the last run; organizations sized 5 and 0 give a one-entry message {organId:
			// 5}.
			if(organ.getSize() != 0L){
				eviction.getElements().put(organ.getOrganId(), organ.getSize());
				organ.setSize(0L);
			}
		}
		
		if(eviction.getElements().size() > 0){
			eventBO.message(eviction);
		}
		
	}

}
