package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.message.ContextReloadMessage;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.interfaces.BroadcastInvoke;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Reloads the cached web resources of this node when a ContextReloadMessage arrives (from the
 * cluster, or called directly for this node):
 * "RESTART-WEBRESOURCE" drops the cached content named by organID, or without organID the cached
 * pages, widgets and CSS; "RESTART-WEBCONTENT" drops the cached content whose key starts with
 * organID (the prefix).
 */
@Named("CloudContextReloadBO")
public class CloudContextReloadBO implements BroadcastInvoke {

    @Override
    public void broadcast(Object message) {
        if (message instanceof ContextReloadMessage) {
            broadcast((ContextReloadMessage) message);
        }
    }

    public void broadcast(ContextReloadMessage message) {
        String organID = message.getOrganID();
        if ("RESTART-WEBRESOURCE".equals(message.getContextID())) {
            if (StringUtils.hasLength(organID)) {
                WebContentManager.INSTANCE.cache().removeItem(organID);
            } else {
                CSSManager.INSTANCE.cache(false).removeAll();
                PageManager.INSTANCE.cache(false).removeAll();
                WidgetManager.INSTANCE.cache(false).removeAll();
            }
        } else if ("RESTART-WEBCONTENT".equals(message.getContextID()) && StringUtils.hasLength(organID)) {
            for (String key : WebContentManager.INSTANCE.cache().getKeys().toArray(new String[0])) {
                if (key.startsWith(organID)) {
                    WebContentManager.INSTANCE.cache().removeItem(key);
                }
            }
        }
    }
}
