package com.inet.xportal.web.filter;

import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.PrepareOperations;

/**
 * Helper class for the filter dispatcher - basically wraps the logic for doing preparation and cleanup work
 * 
 */
public class CloudPrepareOperations extends PrepareOperations {

	/**
	 * Kept here as well so callers can reach the dispatcher through the getter.
	 */
	private final Dispatcher dispatcher;

	public CloudPrepareOperations(Dispatcher dispatcher) {
		super(dispatcher);
		this.dispatcher = dispatcher;
	}

	public Dispatcher getDispatcher() {
		return dispatcher;
	}

}
