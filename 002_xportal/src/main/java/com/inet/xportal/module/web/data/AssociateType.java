/*
 * Names the three kinds of associate: employee, advisor or investor.
 */
package com.inet.xportal.module.web.data;

public enum AssociateType {
    EMPLOYEE,
    ADVISOR,
    INVESTOR
}
