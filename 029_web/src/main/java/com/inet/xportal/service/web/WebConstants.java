package com.inet.xportal.service.web;

/**
 * Webserver constants
 * 
 */
public interface WebConstants {

    /**
     * key supported category Key
     */
    public static final String SYSTEM_CATEGORY_SUPPORTED = "__SYSTEM_CATEGORY";

    /**
     * key supported category Key
     */
    public static final String ONEGATE_CATEGORY_SUPPORTED = "__ONEGATE_CATEGORY";

    /**
     * meta vote key
     */
    public static final String VOTE_META_DOCTYPE = "__VOTE_META_DOCTYPE";

    /**
     * system vote prefix
     */
    public static final String SYSTEM_VOTES_PREFIX = "votes";

    /**
     * system OneGate prefix
     */
    public static final String SYSTEM_ONEGATE_PREFIX = "onegate";
}
