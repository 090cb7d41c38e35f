package com.inet.xportal.protocol.gcm;

import com.google.android.gcm.server.Endpoint;
import com.google.android.gcm.server.Sender;

import org.apache.shiro.util.StringUtils;

/**
 * The Google (GCM/FCM legacy HTTP) server key of the Android pushes.
 */
public enum GCMManager {

	INSTANCE;

	private final GCMCacheManager instance = new GCMCacheManager();

	public GCMCacheManager gcm() {
		return instance;
	}

	public class GCMCacheManager {

		private Sender sender;

		private GCMCacheManager() {
		}

		/**
		 * The endpoint is an Endpoint name (GCM or FCM).
		 */
		public void setGoogleKey(String googleKey, String endpoint) {
			sender = StringUtils.hasLength(googleKey) ? new Sender(googleKey, Endpoint.valueOf(endpoint)) : null;
		}

		/**
		 * The sender of the key; null while no key is set.
		 */
		public Sender sender() {
			return sender;
		}

		public void close() {
			sender = null;
		}
	}
}
