/*
 * Six plain entry-type constants; ordinal values follow this declaration order.
 */
package com.inet.xportal.calendar.data;

public enum CalType {
	
	JOURNAL,
	TODO,
	AVAILABLE,
	AVAILABILITY,
	EVENT,
	FREEBUSY;

}
