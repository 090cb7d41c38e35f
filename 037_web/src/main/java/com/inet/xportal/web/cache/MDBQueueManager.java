/*
 * Holds one shared "mdb-queue" local cache of strings without an expiry, reached through queue().
 */
package com.inet.xportal.web.cache;

public enum MDBQueueManager {

	INSTANCE();

	public class MDBQueueCacheManager extends LocalCacheManager<String> {

		private MDBQueueCacheManager() {
			super("mdb-queue");
		}

	}

	private final MDBQueueCacheManager instance = new MDBQueueCacheManager();

	public MDBQueueCacheManager queue() {
		return instance;
	}
}
