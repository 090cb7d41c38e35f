/*
 * Carries one APNs message to one device token and holds the send logic shared by the general and
 * video senders. Subclasses decide how a pooled client is borrowed and returned, which topic is
 * used and which part of the token is the device token. send builds the payload, borrows a client,
 * posts the notification asynchronously and always calls close in its finally block. When APNs
 * rejects the token, the NotificationService given at construction is told to remove the device.
 */
package com.inet.xportal.protocol.apns;

import com.eatthepath.pushy.apns.DeliveryPriority;
import com.eatthepath.pushy.apns.PushNotificationResponse;
import com.eatthepath.pushy.apns.PushType;
import com.eatthepath.pushy.apns.util.SimpleApnsPushNotification;
import com.eatthepath.pushy.apns.util.TokenUtil;
import com.inet.xportal.protocol.NotificationService;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.util.NotifyUtils;

import java.time.Instant;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class APNsServiceAbstract {

	protected static final Logger logger = LoggerFactory.getLogger(APNsServiceAbstract.class);
	private final NotificationService notify;
	private final AckMessageImpl message;
	protected final String token;
	private final String variantID;

	public APNsServiceAbstract(NotificationService notify, AckMessageImpl message, String token, String variantID) {
		this.notify = notify;
		this.message = message;
		this.token = token;
		this.variantID = variantID;
	}

	protected abstract PoolApnsClient open() throws Exception;

	protected abstract void close(PoolApnsClient client);

	protected abstract String topic();

	protected abstract String devivceToken();

	/**
	 * A null priority sends with only token, topic, payload and expiry, as the video sender does.
	 * A priority without a type adds the priority, as the general sender does, and when both are
	 * set both are passed.
	 */
	public void send(DeliveryPriority priority, PushType type) {
		PoolApnsClient client = null;
		try {
			String msgPush = NotifyUtils.apnMsgBuilder(message);
			client = open();
			logger.debug("Sending {} APNs {}", client, msgPush);
			// The payload is built before the client is borrowed. A null client, a client without
			// an ApnsClient, or an empty payload ends the send with nothing posted, and the
			// finally block still returns the client.
			if (client == null || client.getClient() == null || !StringUtils.hasLength(msgPush)) {
				return;
			}

			// Any exception from here on, including from the subclass token lookup, is caught
			// below and logged instead of ending the thread with an error.
			String deviceToken = devivceToken();
			SimpleApnsPushNotification pushNotification;
			if (priority == null) {
				pushNotification = new SimpleApnsPushNotification(TokenUtil.sanitizeTokenString(deviceToken), topic(), msgPush,
						createFutureDateBasedOnTTL(message.getTtl()));
			} else if (type == null) {
				pushNotification = new SimpleApnsPushNotification(TokenUtil.sanitizeTokenString(deviceToken), topic(), msgPush,
						createFutureDateBasedOnTTL(message.getTtl()), priority);
			} else {
				pushNotification = new SimpleApnsPushNotification(TokenUtil.sanitizeTokenString(deviceToken), topic(), msgPush,
						createFutureDateBasedOnTTL(message.getTtl()), priority, type);
			}

			logger.debug("Sending to token {} APNs with message {}", deviceToken, msgPush);
			// The outcome arrives later in this callback. An answer from APNs goes to the token
			// check, while a failure with no answer only logs the cause.
			client.getClient().sendNotification(pushNotification).whenComplete((response, cause) -> {
				if (response != null) {
					handleNotificationResponseToken(response);
				} else {
					logger.warn("APNS sent message fail.", cause);
				}
			});
		} catch (Throwable pte) {
			logger.warn("APNS sent message fail.", pte);
			return;
		} finally {
			close(client);
		}
	}

	/**
	 * Only a rejected notification is acted on, and only when it carries a token invalidation time
	 * or the reason "BadDeviceToken". The raw token this object was built with is passed on, not
	 * the decoded device token, together with an empty reason.
	 */
	private void handleNotificationResponseToken(PushNotificationResponse<SimpleApnsPushNotification> response) {
		if (!response.isAccepted()) {
			// Extract the rejection reason if available
			String rejectionReason = response.getRejectionReason().orElse(null);
			if (response.getTokenInvalidationTimestamp().isPresent() || "BadDeviceToken".equals(rejectionReason)) {
				notify.removeInvalidateDevice(variantID, token, "");
			}
		}
	}

	/**
	 * Creates a future instant based on the given TTL
	 *
	 * @param timeToLive TTL in seconds, -1 if not set
	 * 
	 * @return a future {@link Instant} based on the given TTL
	 */
	private Instant createFutureDateBasedOnTTL(long timeToLive) {
		// The TTL is in seconds and -1 means unset, which becomes 3600. A TTL of 120, for example,
		// gives an expiry 120000 ms after now.
		if (timeToLive == -1) {
			// TTL not set, use the default time to live
			timeToLive = 60 * 60; // 1 hours to active
		}

		final Instant now = Instant.ofEpochMilli(System.currentTimeMillis());
		return Instant.ofEpochMilli(now.toEpochMilli() + (timeToLive * 1000));
	}

}
