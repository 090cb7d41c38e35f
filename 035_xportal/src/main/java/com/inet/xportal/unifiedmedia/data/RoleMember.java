/*
 * The two roles a member can hold: organizer or plain member.
 */
package com.inet.xportal.unifiedmedia.data;

public enum RoleMember {
    ORGANIZER, MEMBER
}
