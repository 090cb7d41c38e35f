/*
 * Wraps one ApnsClient as a pooled connection and passes the pool listener and name on to
 * PoolDogwatch.
 */
package com.inet.xportal.protocol.apns;

import com.eatthepath.pushy.apns.ApnsClient;
import com.inet.xportal.pool.ActivedConnection;
import com.inet.xportal.pool.PoolDogwatch;

/**
 * Pooled APNs client.
 *
 */
public class PoolApnsClient extends PoolDogwatch {

	private ApnsClient client;

	public PoolApnsClient(ApnsClient client, ActivedConnection listener, String name) {
		super(listener, name);
		this.client = client;
	}

	public ApnsClient getClient() {
		return client;
	}

	/**
	 * Closes the client at most once, ignoring any error, and then drops the reference so that
	 * later calls do nothing.
	 */
	protected void release() {
		if (client != null) {
			try {
				client.close();
			} catch (Throwable e) {
			}
			client = null;
		}
	}

	/**
	 * Counts as closed once released, or when PoolDogwatch reports it expired.
	 */
	public boolean isClose() {
		return client == null || this.isExpired();
	}

}
