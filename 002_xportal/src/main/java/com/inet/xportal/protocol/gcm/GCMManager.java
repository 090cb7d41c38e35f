package com.inet.xportal.protocol.gcm;

import com.google.android.gcm.server.Endpoint;
import com.google.android.gcm.server.Sender;

/**
 * Holds the Google push sender built from the key of the Android variant.
 */
public enum GCMManager {
	INSTANCE;

	public class GCMCacheManager {
		private volatile Sender sender;

		private GCMCacheManager() {
		}

		/**
		 * Builds the sender for the key on the named endpoint (GCM or FCM).
		 */
		public void setGoogleKey(String googleKey, String endpoint) {
			this.sender = new Sender(googleKey, Endpoint.valueOf(endpoint.toUpperCase()));
		}

		/**
		 * Null until a key is set, and again after close.
		 */
		public Sender sender() {
			return sender;
		}

		public void close() {
			this.sender = null;
		}
	}

	private final GCMCacheManager gcm = new GCMCacheManager();

	public GCMCacheManager gcm() {
		return gcm;
	}
}
