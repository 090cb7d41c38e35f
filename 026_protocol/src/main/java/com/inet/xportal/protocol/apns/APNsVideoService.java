/*
 * Sends one video APNs notification when run on a thread. It borrows the client and the topic from
 * APNsVideoManager and takes the second part of the decoded token as the device token. No priority
 * or push type is passed.
 */
package com.inet.xportal.protocol.apns;

import com.inet.xportal.protocol.NotificationService;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.util.NotifyUtils;

public class APNsVideoService extends APNsServiceAbstract implements Runnable {

	public APNsVideoService(NotificationService notify, AckMessageImpl message, String token, String variantID) {
		super(notify, message, token, variantID);
	}

	@Override
	protected PoolApnsClient open() throws Exception {
		return APNsVideoManager.INSTANCE.open();
	}

	@Override
	protected void close(PoolApnsClient client) {
		APNsVideoManager.INSTANCE.close(client);
	}

	@Override
	protected String topic() {
		return APNsVideoManager.INSTANCE.defaultTopic();
	}

	@Override
	protected String devivceToken() {
		// A decoded token with fewer than two parts throws here, and send catches and logs the
		// exception.
		return NotifyUtils.tokenDecode(token)[1];
	}

	@Override
	public void run() {
		logger.debug("APNsVideoService message");
		send(null, null);
	}
}
