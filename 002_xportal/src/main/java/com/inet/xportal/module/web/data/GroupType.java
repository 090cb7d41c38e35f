/*
 * Names eight kinds of group, from administrative areas such as city, province and ward to
 * organization, system and department.
 */
package com.inet.xportal.module.web.data;

public enum GroupType {
    CITY,
    PROVINCE,
    TOWN,
    DISTRICT,
    WARD,
    ORGANIZATION,
    SYSTEM,
    DEPARTMENT
}
