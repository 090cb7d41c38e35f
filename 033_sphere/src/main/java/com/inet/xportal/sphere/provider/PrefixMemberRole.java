package com.inet.xportal.sphere.provider;

/**
 * Customize role for the CMS owner.
 *
 */
public interface PrefixMemberRole {
}
