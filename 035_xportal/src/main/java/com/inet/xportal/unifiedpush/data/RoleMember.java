/*
 * Roles stored by name on group members: chat uses TEXT, conference uses MEMBER.
 */
package com.inet.xportal.unifiedpush.data;

public enum RoleMember {
    TEXT, MEMBER, VIEWER;
}
