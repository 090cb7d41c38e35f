package com.inet.xportal.web.cluster.jgroup;

import com.inet.xportal.web.cluster.ClusterFactory;

public class JGroupFactory extends ClusterFactory {

	/**
	 * Disconnects and closes the JGroups channel.
	 */
	@Override
	public void close() {
		// Nothing to close when the channel was never created. Errors from disconnect or close are
		// swallowed so shutdown carries on.
		if (JGroupsChannel.INSTANCE.getChannel() != null) {
			try {
				JGroupsChannel.INSTANCE.getChannel().disconnect();
				JGroupsChannel.INSTANCE.getChannel().close();
			} catch (Throwable es) {
			}
		}
	}

	/**
	 * Sends the given bytes as a message to all JGroups nodes; failures are logged.
	 */
	@Override
	protected void sendMessage(byte[] clusterMessageBytes) throws Exception {
		logger.debug("Prepare for sending message to {}", JGroupsChannel.INSTANCE.getChannel());
		if (JGroupsChannel.INSTANCE.getChannel() == null) {
			return;
		}
		try {
			if (null != clusterMessageBytes && clusterMessageBytes.length > 0) {
				logger.debug("Sending message length : {}", clusterMessageBytes.length);
				// A null destination sends to every member of the current view. Null or empty
				// payloads are never sent.
				JGroupsChannel.INSTANCE.getChannel().send(null, clusterMessageBytes);
			}
		} catch (Throwable th) {
			logger.warn("sendNotification fail {}", th);
		}
	}
}
