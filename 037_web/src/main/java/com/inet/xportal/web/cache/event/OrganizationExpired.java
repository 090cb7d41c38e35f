/*
 * Listens cluster-wide for the expiry of cached organization entries and forwards each expired
 * organization to PushEventBO, wrapped in an OrganizationEviction message.
 */
package com.inet.xportal.web.cache.event;

import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.message.OrganizationEviction;

import org.infinispan.notifications.Listener;
import org.infinispan.notifications.cachelistener.annotation.CacheEntryExpired;
import org.infinispan.notifications.cachelistener.event.CacheEntryEvent;

@Listener(clustered = true)
public class OrganizationExpired {

    @CacheEntryExpired
    public void eviction(CacheEntryEvent<String, OrganizationDTO> event) {
        OrganizationDTO organization = event.getValue();
        // An expiry event that carries no value is ignored instead of being pushed as an eviction
        // with no organization.
        if (null != organization) {
            WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(new OrganizationEviction(organization));
        }
    }
}
