/*
 * Lists operating system families and maps the platform of the running JVM to one of them, using
 * the platform flags from Commons Lang SystemUtils.
 */
package com.inet.xportal.module.web.data;

import org.apache.commons.lang.SystemUtils;

public enum OSType {
    AIX,
    HP_UX,
    IRIX,
    LINUX,
    FREE_BSD,
    OPEN_BSD,
    NET_BSD,
    MAC,
    MAC_OSX,
    OS2,
    SOLARIS,
    SUN_OS,
    UNIX,
    WINDOWS,
    WINDOWS_2000,
    WINDOWS_2003,
    WINDOWS_2008,
    WINDOWS_NT;

    /**
     * Tests the flags in a fixed order and returns the first match, so order settles overlaps: a
     * Linux host yields LINUX before the broader UNIX test is reached. A host that matches no flag
     * falls back to WINDOWS.
     */
    public static OSType getOSType() {
        if (SystemUtils.IS_OS_AIX) {
            return AIX;
        } else if (SystemUtils.IS_OS_HP_UX) {
            return HP_UX;
        } else if (SystemUtils.IS_OS_IRIX) {
            return IRIX;
        } else if (SystemUtils.IS_OS_LINUX) {
            return LINUX;
        } else if (SystemUtils.IS_OS_MAC) {
            return MAC;
        } else if (SystemUtils.IS_OS_MAC_OSX) {
            return MAC_OSX;
        } else if (SystemUtils.IS_OS_OS2) {
            return OS2;
        } else if (SystemUtils.IS_OS_SOLARIS) {
            return SOLARIS;
        } else if (SystemUtils.IS_OS_SUN_OS) {
            return SUN_OS;
        } else if (SystemUtils.IS_OS_UNIX) {
            return UNIX;
        } else if (SystemUtils.IS_OS_WINDOWS) {
            return WINDOWS;
        } else if (SystemUtils.IS_OS_WINDOWS_NT) {
            return WINDOWS_NT;
        } else if (SystemUtils.IS_OS_WINDOWS_2000) {
            return WINDOWS_2000;
        }else {
            return WINDOWS;
        }
    }
}
