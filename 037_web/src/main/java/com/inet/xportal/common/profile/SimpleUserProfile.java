/*
 * Gives each account operation a body that touches no data, so a subclass overrides just the
 * operations its store supports. Each method here answers null, false or nothing, whatever its
 * arguments, and none of them throws, so code calling this base sees every account as absent.
 */
package com.inet.xportal.common.profile;

import java.util.Map;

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

    // The account operations below do nothing in this default (no account store): reads answer
    // null/false, writes are ignored. The configured handler overrides them.

    public boolean externalAccount(String username) {
        return false;
    }

    public boolean existsAccount(String username) {
        return false;
    }

    /**
     * The throws clause lets an overriding version throw checked exceptions; an override may not
     * declare more than this.
     */
    public boolean resetPassword(String firmPrefix, String username, String newPassword) throws Exception {
        return false;
    }

    public void firmDomainVerify(String accountDomain, String orgDomain) {
    }

    public void firmAccountVerify(String firm, String username) {
    }

    public boolean accountEmailVerify(String firmPrefix, String sitePrefix, String username, String password) {
        return false;
    }

    public void firmDelete(String accountDomain, String orgDomain) {
    }

    public boolean userActivated(String firmPrefix, String sitePrefix, String username) {
        return false;
    }

    public BaseUserModel addAccountToFirm(String firmPrefix, String sitePrefix, String username) {
        return null;
    }

    /**
     * Declared with throws Exception for the same reason as resetPassword, though this body never
     * throws.
     */
    public void changePassword(String firmPrefix, String sitePrefix, String username, String oldPassword, String newPassword) throws Exception {
    }

    /**
     * Gives back null, not the model passed in, so the caller cannot use the result as the created
     * account.
     */
    public BaseUserModel createAccount(BaseUserModel model, String firmPrefix, String sitePrefix, String group, String password, boolean activated) {
        return null;
    }

    public String createAddressBook(String firmPrefix, Map<String, Object> context) {
        return null;
    }

    /**
     * Answers null, not an empty result, so a caller must test for null before using the result.
     */
    public BaseSearchDTO<AddressBook> queryAddressBook(String firmPrefix, Map<String, Object> filters) {
        return null;
    }

    public BaseUserDTO createEmail(String firmPrefix, String sitePrefix, String username, String password, String forwards) {
        return null;
    }

    public BaseUserDTO deleteAccount(String firmPrefix, String sitePrefix, String username, boolean notify, boolean removed) {
        return null;
    }

    public BaseAccountDTO findByName(String username) {
        return null;
    }

    public BaseUserModel getUserProfile(String firmPrefix, String sitePrefix, String username) {
        return null;
    }

    public BaseUserDTO getEmailProfile(String firmPrefix, String sitePrefix, String username) {
        return null;
    }

    /**
     * Null rather than an empty array when there is no image; the same holds for loadSignature.
     */
    public byte[] loadAvata(String username) {
        return null;
    }

    public byte[] loadSignature(String username) {
        return null;
    }

    /**
     * No user name and password pair matches here, so any login check against this base fails.
     */
    public boolean matchedByUsername(String username, String password) {
        return false;
    }

    public BaseSearchDTO<BaseUserDTO> search(String firmPrefix, String sitePrefix, Map<String, Object> filters) {
        return null;
    }

    public void updateAvata(String username, byte[] avata) {
    }

    public void updateLanguage(String username, String language) {
    }

    public void updateQuota(String username, String quota) {
    }

    /**
     * The avata bytes and the model are both ignored, and null is returned.
     */
    public BaseUserModel updateProfile(String firmPrefix, String sitePrefix, String username, BaseUserModel model, byte[] avata) {
        return null;
    }

    public void updateSignature(String username, byte[] signature) {
    }
}
