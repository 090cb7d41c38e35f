/*
 * Dispatches one push message to one device token on a new thread, choosing the sender by variant.
 * "ANDROID", in any case, goes to FCM when FCMManager reports enabled and to GCM otherwise. "IOS"
 * goes to the general or the video APNs sender, and any other variant is dropped without notice.
 */
package com.inet.xportal.protocol;

import com.inet.xportal.protocol.apns.APNsManager;
import com.inet.xportal.protocol.apns.APNsNotificationService;
import com.inet.xportal.protocol.apns.APNsVideoManager;
import com.inet.xportal.protocol.apns.APNsVideoService;
import com.inet.xportal.protocol.fcm.FCMManager;
import com.inet.xportal.protocol.fcm.FCMNotificationService;
import com.inet.xportal.protocol.gcm.GCMNotificationService;
import com.inet.xportal.protocol.impl.AckMessageImpl;

import java.util.ArrayList;

/**
 * 
 * Cloud message pool.
 *
 */

public enum CloudMessagePool {

	INSTANCE;

	public static final String VIDEO = "VIDEO";

	public void message(NotificationService notificationService, String token, String variantId, AckMessageImpl message) {
		if ("ANDROID".equalsIgnoreCase(variantId)) {
			if (FCMManager.INSTANCE.enabled()) {
				new Thread(new FCMNotificationService(notificationService, message, token, variantId)).start();
			} else {
				new Thread(new GCMNotificationService(notificationService, message, token, variantId)).start();
			}
		} else if ("IOS".equalsIgnoreCase(variantId)) {
			// A message aimed only at the "VIDEO" device type, meaning a device type set holding
			// exactly that one entry, skips the general client. A null message or null set still
			// goes there, so {"VIDEO"} goes to video while {"VIDEO","WEB"} goes to the general
			// sender. When the general client is disabled, every iOS message falls through to the
			// video sender if that is enabled, and nothing is sent if neither is.
			if (APNsManager.INSTANCE.enabled() && (message == null || message.getDeviceTypes() == null
					|| message.getDeviceTypes().size() != 1 || !VIDEO.equals(new ArrayList<>(message.getDeviceTypes()).get(0)))) {
				new Thread(new APNsNotificationService(notificationService, message, token, variantId)).start();
			} else if (APNsVideoManager.INSTANCE.enabled()) {
				new Thread(new APNsVideoService(notificationService, message, token, variantId)).start();
			}
		}
	}
}
