package com.inet.xportal.web.filter;

import java.util.List;

/**
 * Synchronizes the subfirms of the site with the given context. This base does nothing; the
 * class named by "subfirm.synch" in [main] does the work.
 */
public class SubfirmSynchService {

	public void synch(String context) {
	}

	/**
	 * Synchronizes only the subfirms whose prefixes are listed.
	 */
	public void synch(String context, List<String> subfirms) {
	}
}
