package com.inet.xportal.web.interfaces;

/**
 * Firm validate verification when user [firm-prefix]/login .
 *
 */
public interface FirmPrefixVerification {

    /**
     * Validate if the firm prefix for application including map by
     * site-firm-prefix.
     * @param sitePrefix site prefix.
     * @param firmPrefix firm prefix.
     * @return Validate result as boolean.
     */
    boolean verification(String sitePrefix, String firmPrefix);

}
