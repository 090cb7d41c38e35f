/*
 * Nine plain status constants; their ordinal values follow this declaration order.
 */
package com.inet.xportal.calendar.data;

public enum CalStatus {
	
	TENTATIVE,
	CONFIRMED,
	CANCELLED,
	NEEDS_ACTION,
	COMPLETE,
	IN_PROCESS,
	DRAFT,
	FINAL,
	BUSY_UNAVAILABLE;

}
