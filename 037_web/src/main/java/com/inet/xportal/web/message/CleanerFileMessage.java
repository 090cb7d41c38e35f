/*
 * Event naming a path to clean; the path is fixed at construction, and cleanAll starts false.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

public class CleanerFileMessage implements EventMessage {

	private static final long serialVersionUID = 2622128922417027696L;

	private final String path;
	/**
	 * Starts false, and only setCleanAll changes it.
	 */
	private boolean cleanAll = false;

	public CleanerFileMessage(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
	
	public boolean isCleanAll() {
		return cleanAll;
	}
	
	public void setCleanAll(boolean cleanAll) {
		this.cleanAll = cleanAll;
	}
}
