/*
 * Holds shared LDAP naming constants: branch names for mail, common, organisation and contact
 * entries, group and people names, and two type keys.
 */
package com.inet.xportal.ldap.web.core;

public interface BaseConstant {

    String MAIL_BASE_DN = "ou=mail";

    String COMMON_BASE_DN = "ou=common";

    // 公司/组织/部门
    String FIRM_BASE_DN = "ou=org";

    // 联系人
    String CONTACT_BASE_DN = "ou=contact";

    // 组
    String GROUP_BASE_DN = "groups";

    // 用户
    String PEOPLE_BASE_DN = "people";

    String GROUP = "GROUP";

    String DOMAIN = "DOMAIN";
}
