/*
 * Lists the two deployment states an application can be in, DEPLOYED or REMOVED.
 */
package com.inet.xportal.module.web.data;

public enum AppStatus {
    DEPLOYED,
    REMOVED
}
