package com.inet.xportal.calbuilder.data;

/**
 * The Enum AttendeeRole.
 */
public enum AttendeeRole {

    /**
     * Creator
     */
    CREATOR,
    /**
     * Chairman
     */
    CHAIRMAN,
    /**
     * Common member
     */
    MEMBER,
    /**
     * Observer. Allow to receive the notification
     */
    OBSERVER,
}
