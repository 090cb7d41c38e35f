package com.inet.xportal.web.interfaces;

/**
 * Receiver of broadcast event messages.
 *
 */
public interface BroadcastInvoke {

	/**
	 * broadcast the event message.
	 * @param messages  broadcast event messages
	 */
	public void broadcast(Object messages);
}
