/*
 * Joins this node to a JGroups cluster when clustering is configured, and turns incoming cluster
 * messages into calls on local beans. The constructor builds the channel from udp.xml, names it
 * after this host and web context, connects to a versioned cluster name and records the node name
 * in WebContext. Each buffer received from another node is decrypted, deserialized into a
 * ClusterMessage and handed to the bean registered for the message's class. Failures are logged
 * and the message is dropped.
 */
package com.inet.xportal.web.cluster.jgroup;

import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.message.GlobalEventMessage;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.service.GlobalEventMessageService;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.ServerInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JGroupsChannelService extends ReceiverAdapter {

    private static final Logger logger = LoggerFactory.getLogger(JGroupsChannelService.class);

    /**
     * Stays null when clustering is off or the channel cannot be created; matchedAddress checks
     * for null, so receive then does nothing.
     */
    private JChannel channel = null;

    private final String ipaddress;

    private JGroupsChannelService() {
        super();
        // Set before the channel is built because addressBuilder uses it for the node name.
        ipaddress = WebContext.INSTANCE.hostAddress();
        if (ConfigureLoader.INSTANCE.cluster()) {
            try {
                logger.info("jgroup channel is starting...");
                channel = new JChannel(ResourceUtil.getResourceAsInputStream("udp.xml"));
                channel.setName(addressBuilder());
                // The receiver is registered before connect so that messages arriving right after
                // joining reach receive.
                channel.setReceiver(this);
                channel.connect(clusterName());
                // set webContext instruction of webContext must be running on cluster
                WebContext.INSTANCE.cache().setClusterName(channel.getName());
            } catch (Throwable e) {
                // Any startup failure is logged and swallowed, so construction of the service
                // still succeeds.
                logger.warn("Fail at received message: {}", e);
            }
        }
    }

    @Override
    public void receive(Message msg) {
        logger.debug("Receiver message {}", msg);
        // Both the cluster flag and the sender check must pass; the node's own messages are
        // filtered out here, so it does not reapply what it broadcast itself.
        if (ConfigureLoader.INSTANCE.cluster() && matchedAddress(msg)) {
            try {
                ClusterMessage<?> clusterMessage = bytes2ClusterMessage(msg.getBuffer());
                logger.debug("Cluster macthed {}", clusterMessage);
                if (null != clusterMessage) {
                    logger.debug("received message key {} of {}", clusterMessage.getMsgkey(), clusterMessage.getClazz());
                    Object bean = WebContext.INSTANCE.cache().getBean(clusterMessage.getClazz());
                    if (null != bean) {
                        // BroadcastInvoke takes precedence, so a bean implementing both interfaces
                        // only receives broadcast. Beans of any other type, or a service whose
                        // payload is not a GlobalEventMessage, leave the message unused.
                        if (bean instanceof BroadcastInvoke) {
                            ((BroadcastInvoke) bean).broadcast(clusterMessage.getData());
                        } else if (bean instanceof GlobalEventMessageService && clusterMessage.getData() instanceof GlobalEventMessage) {
                            GlobalEventMessageService service = (GlobalEventMessageService) bean;
                            service.delivery((GlobalEventMessage) clusterMessage.getData());
                        }
                    }
                }
            } catch (Throwable e) {
                logger.warn("Message is bad format! {}", e);
            }
        }
    }

    @Override
    public void viewAccepted(View new_view) {
        // cluster view changes are ignored
    }

    public JChannel getChannel() {
        return channel;
    }

    /**
     * Address string formatted with IP address, "icloudcluster" and web context.
     * 
     * @return string eg. 127.0.0.1/icloudcluster/webcontext
     */
    private String addressBuilder() {

        // For example, host h with web context c gives the node name "h/icloudcluster/c".
        return String.format("%s/%s/%s", ipaddress, "icloudcluster", WebContext.INSTANCE.cache().getWebContext());
    }

    /**
     * cluster name string.
     * 
     * @return string eg. icloudcluster
     */
    private String clusterName() {
        // Appending the server version keeps nodes of different versions in separate clusters:
        // version v gives "icloudcluster-v", while an empty version gives the bare name.
        String version = ServerInfoUtil.getVersion();
        if (StringUtils.hasLength(version)) {
            return "icloudcluster-" + version;
        }
        return "icloudcluster";

    }

    /**
     * MacthedAddress.
     * <p>
     * Ignore receive the message from my sent.
     * </p>
     * 
     * @param msg
     * @return boolean
     */
    private boolean matchedAddress(Message msg) {
        return channel != null && msg != null && msg.getSrc() != null && !channel.getAddress().equals(msg.getSrc());
    }

    /**
     * byte[] to ClusterMessage.
     * 
     * @param bbuff
     * @return object
     */
    private ClusterMessage<?> bytes2ClusterMessage(byte[] bbuff) throws IOException {
        // A null or empty buffer returns null without any decrypting, and receive treats null as
        // nothing to deliver.
        if (bbuff != null && bbuff.length > 0) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new ByteArrayInputStream(TrippleDesManager.INSTANCE.secure().decrypt(bbuff)));

                Object message = in.readObject();
                // Any other deserialized object is logged, and the method returns null.
                if (message instanceof ClusterMessage) {
                    return (ClusterMessage<?>) message;
                } else {
                    logger.warn("Message is bad format.");
                }
            } catch (Throwable e) {
                logger.warn("Message is bad format.", e);
            } finally {
                // close the stream no matter an error occurred or not.
                IOUtils.closeQuietly(in);
            }
        }
        return null;
    }

}
