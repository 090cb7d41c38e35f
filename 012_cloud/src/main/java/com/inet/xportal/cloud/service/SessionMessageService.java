/*
 * Copies static resource caching limits from the cloud service configuration into the shared
 * static resource cache whenever a new session is created. Other session events leave the cache
 * untouched.
 */
package com.inet.xportal.cloud.service;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.filter.StaticResourceCache;
import com.inet.xportal.web.message.SessionMessage;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * First page initialize for new session
 */
@Named("SessionMessageService")
@XPortalEvent
public class SessionMessageService implements EventProvider<SessionMessage> {

    @Inject
    private CloudServiceConfigBO configBO;

    @Inject
    private StaticResourceCache   resourceBO;

    /**
     * {@inheritDoc}
     */
    @Override
    public void delivery(SessionMessage message) {
        // This runs on every session creation, so changed config values are re-applied each time a
        // new session starts.
        if (message.isCreated()) {
            // initialize caching settings
            resourceBO.setCssMaxAge(configBO.cssMaxAge());
            resourceBO.setFontMaxAge(configBO.fontMaxAge());
            resourceBO.setImageMaxAge(configBO.imageMaxAge());
            resourceBO.setJsMaxAge(configBO.jsMaxAge());
        }
    }

}
