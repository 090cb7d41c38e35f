/*
 * Names the two license kinds, USER and SYSTEM.
 */
package com.inet.xportal.module.web.data;

public enum LicenseType {
    USER,
    SYSTEM
}
