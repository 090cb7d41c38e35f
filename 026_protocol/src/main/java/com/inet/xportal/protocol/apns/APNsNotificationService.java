/*
 * Sends one general APNs notification when run on a thread. It borrows the client and the topic
 * from APNsManager, takes the first part of the decoded token as the device token, and sends with
 * CONSERVE_POWER priority and no push type.
 */
package com.inet.xportal.protocol.apns;

import com.eatthepath.pushy.apns.DeliveryPriority;
import com.inet.xportal.protocol.NotificationService;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.util.NotifyUtils;

public class APNsNotificationService extends APNsServiceAbstract implements Runnable {

	public APNsNotificationService(NotificationService notify, AckMessageImpl message, String token, String variantID) {
		super(notify, message, token, variantID);
	}

	@Override
	protected PoolApnsClient open() throws Exception {
		return APNsManager.INSTANCE.open();
	}

	@Override
	protected void close(PoolApnsClient client) {
		APNsManager.INSTANCE.close(client);
	}

	@Override
	protected String topic() {
		return APNsManager.INSTANCE.defaultTopic();
	}

	@Override
	protected String devivceToken() {
		// If the decoded token is empty, the exception thrown here is caught and logged by send.
		return NotifyUtils.tokenDecode(token)[0];
	}

	@Override
	public void run() {
		logger.debug("APNsNotificationService message");
		send(DeliveryPriority.CONSERVE_POWER, null);
	}
}
