/*
 * Receives text messages on the backend socket bound to the master socket address from the service
 * context configuration, and dispatches them by format. JSON text is read as an acknowledgement
 * and relayed unchanged to local user sockets. Any other text is Base64-decoded into a cluster
 * message and handed to ClusterFactory. Errors are logged and dropped.
 */
package com.inet.xportal.web.socket.impl;

import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;
import com.inet.xportal.web.annotation.XPortalClientEndpoint;
import com.inet.xportal.web.cache.SocketManager;
import com.inet.xportal.web.cluster.ClusterFactory;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.socket.BackendEndpoint;
import com.inet.xportal.web.socket.SocketClient;
import com.inet.xportal.web.util.JSONUtils;

import javax.enterprise.context.ApplicationScoped;

import org.apache.commons.collections.CollectionUtils;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;

/**
 * Handle onEvent for other cluster instance.
 *
 */
@XPortalClientEndpoint
@ApplicationScoped
public class ClusterSocketClient extends BackendEndpoint<String> {

    /**
     * Connects through the given socket client to the master socket address, which is read from
     * the loaded configuration when the object is constructed.
     */
    public ClusterSocketClient(final SocketClient socketClient) {
        super(socketClient, ConfigureLoader.INSTANCE.ini().getServiceContext().masterSocket());
    }

    @Override
    protected Class<String> getMessageClass() {
        return String.class;
    }

    @Override
    public void onMessage(String message) {
        if (StringUtils.hasLength(message)) {
            try {
                if (JSONUtils.isValidJson(message)) {
                    AckMessageImpl ackMessage = JsonUtil.fromJson(message, AckMessageImpl.class);
                    logger.debug("Message {} received as format {}.", message, ackMessage);
                    // Relays only when parsing gave a message with a non-empty sender and at least
                    // one alias. Each alias is used as a SocketManager user key and receives the
                    // original text, not a re-serialized copy.
                    if (ackMessage != null && StringUtils.hasLength(ackMessage.getSender()) && !CollectionUtils.isEmpty(ackMessage.getAlias())) {
                        // delivered to this node's users only: forwarding it again would relay it between nodes forever
                        for (String user : ackMessage.getAlias()) {
                            SocketManager.INSTANCE.sendMessage(user, message);
                        }
                    }
                } else {
                    // non-JSON payloads are Base64-encoded cluster messages
                    byte[] m = Base64.decode(message);
                    // A decode that yields no bytes is dropped, so receiveMessage never sees an
                    // empty payload.
                    if (m != null && m.length > 0) {
                        ClusterFactory.receiveMessage(ClusterFactory.bytes2ClusterMessage(m));
                    }
                }
            } catch (Throwable t) {
                logger.warn("Message {} sent fail.", message, t);
            }
        }
    }
}
