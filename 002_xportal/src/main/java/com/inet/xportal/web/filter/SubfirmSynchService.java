package com.inet.xportal.web.filter;

/**
 * Synchronizes the subfirms of the site with the given context.
 */
public abstract class SubfirmSynchService {

	public abstract void synch(String context);
}
