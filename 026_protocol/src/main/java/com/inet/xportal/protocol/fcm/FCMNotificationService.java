/*
 * A Runnable that delivers one message to one device token. It builds the FCM JSON, sends it
 * through FCMManager and reads the returned status. A token FCM rejects is removed from its
 * variant, other failures are only logged, and no exception escapes run.
 */
package com.inet.xportal.protocol.fcm;

import com.inet.xportal.protocol.NotificationService;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.util.NotifyUtils;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android push through FCM (HTTP v1), started on its own thread by CloudMessagePool. A device FCM
 * reports unregistered is removed.
 */
public class FCMNotificationService implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(FCMNotificationService.class);

	private final NotificationService notify;
	private final AckMessageImpl message;
	private final String token;
	private final String variantID;

	public FCMNotificationService(NotificationService notify, AckMessageImpl message, String token, String variantID) {
		this.notify = notify;
		this.message = message;
		this.token = token;
		this.variantID = variantID;
	}

	@Override
	public void run() {
		try {
			String msg = NotifyUtils.fcmMsgBuilder(message, token);
			// An empty build result means nothing is sent for this message and token.
			if (!StringUtils.hasLength(msg)) {
				return;
			}
			Object[] result = FCMManager.INSTANCE.send(msg);
			// send puts the Integer status at index 0 and the response body at index 1.
			int status = (Integer) result[0];
			// A 404, or a 400 whose body contains "registration token", counts as a dead device,
			// and the body is passed along as the reason. Any other non-200 answer is only logged.
			if (status == 404 || (status == 400 && String.valueOf(result[1]).contains("registration token"))) {
				notify.removeInvalidateDevice(variantID, token, String.valueOf(result[1]));
			} else if (status != 200) {
				logger.warn("FCM sent message fail: {} {}", status, result[1]);
			}
		} catch (Exception e) {
			logger.warn("FCM sent message fail.", e);
		}
	}
}
