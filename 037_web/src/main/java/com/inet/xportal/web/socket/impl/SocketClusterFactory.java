/*
 * Sends cluster messages over websockets by Base64-encoding the bytes to text, which
 * ClusterSocketClient decodes on receipt. On the master, the text goes to every open socket whose
 * key starts with "CLUSTER:". Elsewhere it goes to the master through the SocketClient bean,
 * addressed to the ClusterSocketClient endpoint. Null or empty input sends nothing.
 */
package com.inet.xportal.web.socket.impl;

import com.inet.xportal.web.cache.SocketManager;
import com.inet.xportal.web.cluster.ClusterFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.socket.SocketClient;

import org.apache.shiro.codec.Base64;

/**
 * Cluster factory based websocket realtime.
 *
 */
public class SocketClusterFactory extends ClusterFactory {

    @Override
    protected void sendMessage(byte[] message) throws Exception {
        if (message != null && message.length > 0) {
            String sm = Base64.encodeToString(message);
            if (ConfigureLoader.INSTANCE.clusterMaster()) {
                //send to all slave instance by master
                for (String key : SocketManager.INSTANCE.socket().keySet()) {
                    if (key.startsWith("CLUSTER:")) {
                        SocketManager.INSTANCE.sendMessage(key, sm);
                    }
                }
            } else {
                SocketClient client = WebContext.INSTANCE.cache().getBean(SocketClient.class);
                client.sendMessage(ClusterSocketClient.class, sm);
            }
        }
    }

}
