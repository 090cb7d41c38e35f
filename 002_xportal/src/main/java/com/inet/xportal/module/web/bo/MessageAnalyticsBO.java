package com.inet.xportal.module.web.bo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Unread chat counters of each user by peer, kept in memory for this node.
 */
@Named("MessageAnalyticsBO")
@Singleton
public class MessageAnalyticsBO {

	/**
	 * Message id passed when messages were removed: the peer's last activity moves on but no
	 * unread message is counted.
	 */
	public static final String MESSAGE_REMOVED = "#msg#remove";

	private final Map<String, Map<String, Object[]>> unread = new ConcurrentHashMap<String, Map<String, Object[]>>();

	/**
	 * Records a message of sender to each receiver other than the sender: one more unread
	 * message, its id and time.
	 */
	public void unreadMessage(String sender, String messageId, long time, Collection<String> receivers) {
		if (sender == null || receivers == null)
			return;
		for (String receiver : receivers) {
			if (receiver == null || receiver.equals(sender))
				continue;
			Map<String, Object[]> peers = unread.computeIfAbsent(receiver, k -> new ConcurrentHashMap<String, Object[]>());
			peers.compute(sender, (k, v) -> {
				int count = v == null ? 0 : (Integer) v[0];
				if (MESSAGE_REMOVED.equals(messageId))
					return new Object[] { count, v == null ? "" : v[1], time };
				return new Object[] { count + 1, messageId, time };
			});
		}
	}

	/**
	 * The user has read the messages of peer: its unread count goes back to 0.
	 */
	public void unreadUpdate(String username, String peer) {
		Map<String, Object[]> peers = username == null ? null : unread.get(username);
		if (peers != null && peer != null)
			peers.computeIfPresent(peer, (k, v) -> new Object[] { 0, v[1], v[2] });
	}

	/**
	 * For each peer of the user: {unread count, last message id, last time}.
	 */
	public Map<String, Object[]> analytics(String username) {
		Map<String, Object[]> peers = username == null ? null : unread.get(username);
		return peers == null ? new HashMap<String, Object[]>() : new HashMap<String, Object[]>(peers);
	}
}
