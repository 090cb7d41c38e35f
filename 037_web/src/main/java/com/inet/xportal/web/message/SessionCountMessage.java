/*
 * Mutable event bean holding a session count together with the host address, session ID and module
 * it concerns; each field stays zero or null until its setter runs.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

public class SessionCountMessage implements EventMessage {

	private static final long serialVersionUID = 8616036815638043759L;

	/**
	 * Defaults to 0 when setSessionCount is never called, so zero cannot be told apart from unset.
	 */
	private int sessionCount;

	private String hostAddress;

	private String	sessionID;

	private String module;

	public int getSessionCount() {
		return sessionCount;
	}

	public void setSessionCount(int sessionCount) {
		this.sessionCount = sessionCount;
	}

	/**
	 * @return the hostAddress
	 */
	public String getHostAddress() {
		return hostAddress;
	}

	/**
	 * @param hostAddress the hostAddress to set
	 */
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}
