package com.inet.xportal.cloud.message;

import java.io.Serializable;

/**
 * Serializable carrier of a context id and its old and new organisation ids.
 */
public class ContextReloadMessage implements Serializable {

	/**
	 * Changing this value breaks deserialization of instances written with the old one.
	 */
	private static final long serialVersionUID = 4151471777249108988L;

	private String contextID;

	private String organID;

	private String newOrganID;

	/**
	 * The Application Context ID in node.
	 */
	public String getContextID() {
		return contextID;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	/**
	 * The organisation of the context.
	 */
	public String getOrganID() {
		return organID;
	}

	public void setOrganID(String organID) {
		this.organID = organID;
	}

	/**
	 * The new organisation ID, if it has changed.
	 */
	public String getNewOrganID() {
		return newOrganID;
	}

	public void setNewOrganID(String newOrganID) {
		this.newOrganID = newOrganID;
	}
}
