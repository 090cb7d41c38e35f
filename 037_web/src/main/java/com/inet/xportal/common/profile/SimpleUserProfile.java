package com.inet.xportal.common.profile;

/**
 * The user-profile handler of the platform ([register] site.userprofile). This default has no
 * account store; a subclass (e.g. the MongoDB one) keeps the accounts.
 */
public class SimpleUserProfile {

    /**
     * The account of the user name; null when the handler has no such account.
     */
    public BaseAccountDTO loadAccountProfile(String username) {
        return null;
    }
}
