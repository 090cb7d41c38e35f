/*
 * Holds one JGroups channel per JVM, created once when the enum constant initializes and reached
 * through getChannel(). The channel is built from the udp.xml resource only when clustering is on
 * and the configured cluster factory is a JGroupFactory; otherwise getChannel() returns null. Each
 * node is named from its host address, the cluster name and the cluster group, and joins the
 * "icloudcluster" group. Incoming messages from other nodes are decoded into cluster messages and
 * passed to ClusterFactory.receiveMessage. If connecting fails, the failure is only logged, so the
 * channel can be non-null but not connected.
 */
package com.inet.xportal.web.cluster.jgroup;

import com.inet.xportal.web.cluster.ClusterFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.ResourceUtil;

import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum JGroupsChannel {
	INSTANCE;

	public class JGroupsChannelService {
		private final Logger logger = LoggerFactory.getLogger(JGroupsChannelService.class);
		private JChannel channel = null;
		private final String ipaddress;

		private JGroupsChannelService() {
			this.ipaddress = WebContext.INSTANCE.hostAddress();
			if (ConfigureLoader.INSTANCE.cluster() && ConfigureLoader.INSTANCE.clusterFactory() instanceof JGroupFactory) {
				try {
					channel = new JChannel(ResourceUtil.getResourceAsInputStream("udp.xml"));
					channel.setName(addressBuilder());
					channel.setReceiver(new ReceiverAdapter() {
						@Override
						public void receive(Message msg) {
							logger.debug("Receiver message {}", msg);
							if (ConfigureLoader.INSTANCE.cluster() && matchedAddress(msg)) {
								try {
									ClusterFactory.receiveMessage(ClusterFactory.bytes2ClusterMessage(msg.getBuffer()));
								} catch (Throwable th) {
									logger.warn("Message recieved fail!", th);
								}
							}
						}

						@Override
						public void viewAccepted(View new_view) {
							logger.info("viewAccepted..." + new_view);
						}
					});
					// Must be set before connect(), so the node never receives its own broadcasts;
					// matchedAddress repeats the check per message.
					channel.setDiscardOwnMessages(true);
					channel.connect(clusterName());
					logger.info("jgroup {} channel is started {} ", channel.getName(), channel.getState());
				} catch (Throwable es) {
					logger.warn("Fail to connect to {} cluster", clusterName(), es);
				}
			}
		}

		private String addressBuilder() {
			return String.format("%s/%s/%s", ipaddress, clusterName(), ConfigureLoader.INSTANCE.clusterGroup());
		}

		private String clusterName() {
			return "icloudcluster";
		}

		/**
		 * Accepts a message only when a channel exists and the message either has no source or
		 * comes from a different address; a message whose source equals the local address is
		 * dropped.
		 */
		private boolean matchedAddress(Message msg) {
			return channel != null
					&& msg != null
					&& (msg.getSrc() == null || !channel.getAddress().equals(msg.getSrc()));
		}
	}

	private final JGroupsChannelService instance = new JGroupsChannelService();

	public JGroupsChannelService jgroup() {
		return instance;
	}

	public JChannel getChannel() {
		return jgroup().channel;
	}

}
