/*
 * Handles authenticated-sync event messages by registering the message's username as a user key
 * for the site loaded from the web context cache. Messages lacking a firm context or username are
 * dropped.
 */
package com.inet.xportal.cloud.service;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.AuthenticatedSynMessage;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("AuthenticatedSynMessageService")
@XPortalEvent
public class AuthenticatedSynMessageService implements EventProvider<AuthenticatedSynMessage> {

    @Override
    public void delivery(AuthenticatedSynMessage message) {
        // The firm context is checked here but never passed on, so a null message or any blank
        // field ends delivery with no error.
        if (message == null || !StringUtils.hasLength(message.getFirmContext()) || !StringUtils.hasLength(message.getUsername())) {
            return;
        }
        MngmFactoryManager.INSTANCE.service().userKeyRegister(
                WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext(),
                message.getUsername());
    }

}
