package com.inet.xportal.itask.data;

/**
 * <p>
 * Title: DataStatus.java
 * </p>
 */
public enum DataStatus {
    
	/**
	 * Constant order fixes ordinal() and compareTo; reordering changes both.
	 */
	CREATED,
	INPROCESS,
	REJECTED,
	PUBLISHED,
	COMPLETED,
	FOLLOW,
	REFUSE
}
