/*
 * Lists eleven service categories, including user-defined services and themes.
 */
package com.inet.xportal.module.web.data;

public enum ServiceType {
    DATABASE,
    APPLICATION,
    INFRASTRUCTURE,
    BACKUP,
    SECURITY,
    BANDWITH,
    CAPACITY,
    QUOTA,
    SYSTEMUSER,
    USERDEFINED,
    THEME
}
