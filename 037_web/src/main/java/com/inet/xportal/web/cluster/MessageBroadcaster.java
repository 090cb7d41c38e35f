/*
 * Single entry point for sending ClusterMessages: a message goes to the configured cluster factory
 * only when ConfigureLoader reports clustering enabled, and is dropped silently otherwise.
 */
package com.inet.xportal.web.cluster;

import com.inet.xportal.web.deployer.ConfigureLoader;

public enum MessageBroadcaster {

    INSTANCE;

    private final BroadcastManager instance = new BroadcastManager();

    public BroadcastManager cache() {
        return instance;
    }

    public void broadcast(final ClusterMessage<?> message) {
        instance.sendNotification(message);
    }

    public class BroadcastManager {

        public void sendNotification(final ClusterMessage<?> message) {
            if (ConfigureLoader.INSTANCE.cluster()) {
                ConfigureLoader.INSTANCE.clusterFactory().sendMessage(message);
            }
        }
    }
}
