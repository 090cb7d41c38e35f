/*
 * Scopes a PolicyConstraint stores by name(); COMPANY is its default.
 */
package com.inet.xportal.nosql.web.streamact;

/**
 * Policy type
 * 
 *
 */
public enum PolicyType {
    FRIEND, INDIVIDUAL, APPLICATION, COMPANY;
}
