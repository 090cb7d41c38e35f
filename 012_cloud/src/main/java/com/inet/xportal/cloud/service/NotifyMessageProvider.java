package com.inet.xportal.cloud.service;

import com.inet.xportal.cloud.bo.ActivityNotifyBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.NotifyMessage;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Applies notify messages to the activity notifications: updates them for the
 * given members, or removes them for the activity when there are no members.
 */
@Named("NotifyMessageProvider")
@XPortalEvent
public class NotifyMessageProvider implements EventProvider<NotifyMessage> {

    @Inject
    private ActivityNotifyBO notifyBO;

    /**
     * {@inheritDoc}
     */
    @Override
    public void delivery(NotifyMessage message) {
        // A null or empty member list means removal rather than update. Removal is keyed by
        // activity only, so without an activity ID nothing happens.
        if (CollectionUtils.isEmpty(message.getMembers())) {
            if (StringUtils.hasLength(message.getActivityID())) notifyBO.removeByActivity(message.getActivityID());
        } else {
            // Every field is passed through unchanged; the BO applies the update for each listed
            // member.
            notifyBO.notifyUpdate(message.getSiteID(), message.getActivityID(), message.getApplication(), message.getSender(), message.getFullname(), message.getMessage(), message.getMembers(), message.getUrls(), message.getParams());
        }
    }

}
