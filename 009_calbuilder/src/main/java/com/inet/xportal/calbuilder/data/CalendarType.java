package com.inet.xportal.calbuilder.data;

/**
 * The Enum CalendarType. There are below types:
 * <ul>
 * <li>Community</li>
 * <li>Organization</li>
 * <li>Department</li>
 * </ul>
 */
public enum CalendarType {
    
    /**
     * Declaration order fixes ordinal values; reordering changes ordinal() and natural ordering.
     */
    DEPARTMENT,
    ORGANIZATION,
    COMMUNITY,
}
