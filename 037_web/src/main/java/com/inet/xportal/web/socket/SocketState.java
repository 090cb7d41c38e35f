package com.inet.xportal.web.socket;

import javax.websocket.Session;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * True status means the session is open and may send. waitReconnect counts the establish passes to
 * skip before retrying.
 */
public class SocketState {

	private static final Logger		log	= LoggerFactory.getLogger(SocketState.class);

	private final BackendEndpoint<?>	endpoint;
	private final Session			session;
	private boolean					status			= false;
	private int						waitReconnect	= 0;

	/**
	 * The SoketState to control. status : 0|false failed; 1|true : successful.
	 * 
	 * @param endpoint
	 */
	public SocketState(BackendEndpoint<?> endpoint) {
		// Registration state with no session, marked failed.
		this(endpoint, null, false);
	}

	/**
	 * The SoketState to control. status : 0|false failed; 1|true : successful.
	 * 
	 * @param endpoint
	 * @param session
	 */
	public SocketState(BackendEndpoint<?> endpoint, Session session) {
		this(endpoint, session, true);
	}

	/**
	 * The SoketState to control. status : 0|false failed; 1|true : successful.
	 * 
	 * @param endpoint
	 * @param session
	 * @param status
	 */
	public SocketState(BackendEndpoint<?> endpoint, Session session, boolean status) {
		this(endpoint, session, status, 0);
	}

	/**
	 * The SoketState to control. status : 0|false failed; 1|true : successful.
	 * 
	 * @param endpoint
	 * @param session
	 * @param status
	 * @param waitReconnect
	 */
	public SocketState(BackendEndpoint<?> endpoint, Session session, boolean status, int waitReconnect) {
		super();
		this.endpoint = endpoint;
		this.session = session;
		this.status = status;
		this.waitReconnect = waitReconnect;
	}

	public BackendEndpoint<?> getEndpoint() {
		return endpoint;
	}

	public Session getSession() {
		return session;
	}

	public boolean isStatus() {
		return this.status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getWaitReconnect() {
		return waitReconnect;
	}

	public void setWaitReconnect(int waitReconnect) {
		this.waitReconnect = waitReconnect;
	}

	/**
	 * Sends only while open. A failure is logged and returns false without changing status.
	 */
	public boolean sendMessage(final Object message) {
		if (this.status) {
			try {
				session.getBasicRemote().sendObject(message);
				return true;
			} catch (Throwable e) {
				log.warn("Error found.", e);
				return false;
			}
		}
		return false;
	}

	public void sessionClose() {
		// The session may be null for a registration-only state. closeQuietly ignores null and
		// swallows close errors.
		IOUtils.closeQuietly(session);
	}

	/**
	 * Acts only when open: it marks the state closed, sets the wait and closes the session. On an
	 * already closed state the wait is left unchanged.
	 */
	public void close(int waitReconnect) {
		if (status) {
			this.status = false;
			this.waitReconnect = waitReconnect;
			sessionClose();
		}
	}
}
