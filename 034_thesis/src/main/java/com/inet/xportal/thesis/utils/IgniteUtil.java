package com.inet.xportal.thesis.utils;

import com.inet.xportal.thesis.pagewidget.CloudResourceManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.interfaces.BroadcastInvoke;

import javax.inject.Named;

/**
 * The page, widget, tile, CSS and URI caches are shared by every server of the cluster through the
 * database, while each server keeps the web resources built from them in its own
 * CloudResourceManager cache. After a shared entry is removed, webresource() tells the other
 * servers to drop those local resources; this bean receives that message.
 */
@Named("IgniteUtil")
public class IgniteUtil implements BroadcastInvoke {

    public static final String WEB_RESOURCE = "webresource";

    /**
     * Clears this server's web resources and, when the cluster is enabled, those of the others.
     */
    public static void webresource() {
        CloudResourceManager.INSTANCE.resource().removeAll();
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(IgniteUtil.class, WEB_RESOURCE));
    }

    @Override
    public void broadcast(Object messages) {
        if (WEB_RESOURCE.equals(messages)) {
            CloudResourceManager.INSTANCE.resource().removeAll();
        }
    }
}
