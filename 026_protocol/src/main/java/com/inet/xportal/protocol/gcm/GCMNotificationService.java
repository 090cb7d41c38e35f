/*
 * A Runnable that sends one message to one registration token with the Sender held by GCMManager,
 * letting the library retry up to three times. It returns quietly when no key is set or the
 * builder yields no message. An error naming an unregistered or invalid token removes that device
 * from its variant, and exceptions are only logged.
 */
package com.inet.xportal.protocol.gcm;

import com.google.android.gcm.server.Constants;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;
import com.inet.xportal.protocol.NotificationService;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.util.NotifyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android push through the Google server key of GCMManager, started on its own thread by
 * CloudMessagePool. A device Google no longer knows is removed.
 */
public class GCMNotificationService implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(GCMNotificationService.class);
	/**
	 * The retry count passed to Sender.send for failed attempts.
	 */
	private static final int RETRIES = 3;

	private final NotificationService notify;
	private final AckMessageImpl message;
	private final String token;
	private final String variantID;

	public GCMNotificationService(NotificationService notify, AckMessageImpl message, String token, String variantID) {
		this.notify = notify;
		this.message = message;
		this.token = token;
		this.variantID = variantID;
	}

	@Override
	public void run() {
		// Read on each run, so a key set or cleared later applies to the next message.
		Sender sender = GCMManager.INSTANCE.gcm().sender();
		Message msg = NotifyUtils.gcmMsgBuilder(message);
		if (sender == null || msg == null) {
			return;
		}
		try {
			Result result = sender.send(msg, token, RETRIES);
			// Null on success. Error names other than the two below are not acted on or logged.
			String error = result.getErrorCodeName();
			if (Constants.ERROR_NOT_REGISTERED.equals(error) || Constants.ERROR_INVALID_REGISTRATION.equals(error)) {
				notify.removeInvalidateDevice(variantID, token, error);
			}
		} catch (Exception e) {
			logger.warn("GCM sent message fail.", e);
		}
	}
}
