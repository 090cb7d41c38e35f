/*
 * Enumerates the six status values a firm task can carry.
 */
package com.inet.xportal.itask.data;

public enum FirmTaskStatus {
    CREATED,
    QUEUE,
    SUBMITTED,
    UPDATE,
    COMPLETED,
    REJECTED
}
