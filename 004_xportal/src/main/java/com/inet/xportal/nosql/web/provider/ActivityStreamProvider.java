/*
 * Registers an override base under the "activity-stream" key and adds only a shared logger, with
 * no behaviour of its own.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.web.cache.factory.OverrideBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityStreamProvider extends OverrideBase {
	protected static final Logger logger=LoggerFactory.getLogger(ActivityStreamProvider.class);
	public static final String ACTIVITY_STREAM="activity-stream";
	public ActivityStreamProvider() {
		super(ACTIVITY_STREAM);
	}
}
