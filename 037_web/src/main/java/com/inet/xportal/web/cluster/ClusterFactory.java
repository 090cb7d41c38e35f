/*
 * Base for cluster transports: sendMessage turns a ClusterMessage into bytes and passes them to
 * the subclass's byte-level send, while receiveMessage routes a message to the local bean it
 * names. Byte conversion in both directions goes through TrippleDesManager, and
 * bytes2ClusterMessage returns null when the decoded object is not a ClusterMessage.
 */
package com.inet.xportal.web.cluster;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.message.GlobalEventMessage;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.service.GlobalEventMessageService;

import org.apache.shiro.util.StringUtils;
import org.jboss.weld.exceptions.AmbiguousResolutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClusterFactory {

    protected static final Logger logger = LoggerFactory.getLogger(ClusterFactory.class);

    /**
     * Send message. The recipient determines which object will be called for analysis
     *
     * @param message
     */
    public final void sendMessage(final ClusterMessage<?> message) {
        // Any failure, in conversion or in the transport, is logged and swallowed, so callers
        // never see an exception.
        try {
            final byte[] data = clusterMessage2Bytes(message);
            if (data != null && data.length > 0) {
                sendMessage(data);
            } else {
                logger.warn("Message is empty!");
            }
        } catch (Throwable e) {
            logger.warn("Message is not sent!", e);
        }
    }

    public void close() {
        // ignore
    }

    /**
     * Implemented by each transport to deliver the converted bytes.
     */
    protected abstract void sendMessage(final byte[] data) throws Exception;

    /**
     * Receive Message
     *
     * @param message
     */
    public static final void receiveMessage(final ClusterMessage<?> message) {
        if (message != null) {
            Object bean = null;
            try {
                // Lookup is by the message's class first; when several beans match, msgkey names
                // the one to use, and an empty msgkey leaves bean null so nothing is delivered.
                bean = WebContext.INSTANCE.cache().getBean(message.getClazz());
            } catch (final AmbiguousResolutionException e) {
                if (StringUtils.hasLength(message.getMsgkey())) {
                    bean = WebContext.INSTANCE.cache().getBean(message.getMsgkey(), message.getClazz());
                }
            }
            if (bean != null) {
                // Only two kinds of target act on a message; any other bean is ignored, as is data
                // for GlobalEventMessageService that is not a GlobalEventMessage.
                if (bean instanceof BroadcastInvoke) {
                    ((BroadcastInvoke) bean).broadcast(message.getData());
                } else if (bean instanceof GlobalEventMessageService
                        && message.getData() instanceof GlobalEventMessage) {
                    ((GlobalEventMessageService) bean).delivery((GlobalEventMessage) message.getData());
                }
            }
        }
    }

    public static byte[] clusterMessage2Bytes(final ClusterMessage<?> message) throws Exception {
        return TrippleDesManager.INSTANCE.message2Bytes(message);
    }

    public static ClusterMessage<?> bytes2ClusterMessage(final byte[] data) throws Exception {
        final Object obj = TrippleDesManager.INSTANCE.bytes2Message(data);
        return obj instanceof ClusterMessage ? (ClusterMessage<?>) obj : null;
    }
}
