package com.inet.xportal.ldap.web.bo;

import com.inet.ldap.PageResult;
import com.inet.lotus.mail.contact.ldap.LdapGlobalContact;
import com.inet.lotus.mail.contact.ldap.LdapPersonalContact;
import com.inet.lotus.mail.data.search.ldap.LdapContactSearchBean;
import com.inet.lotus.mail.data.search.ldap.LdapPersonalContactSearchBean;
import com.inet.lotus.mail.manage.contact.ldap.LdapGlobalContactManager;
import com.inet.lotus.mail.manage.contact.ldap.LdapPersonalContactManager;
import com.inet.xportal.ldap.web.core.LDAPConfigManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LdapAddressBO maintain personal and global contacts, providing features as search, create, update and delete.
 */
@Named("LdapAddressBO")
public class LdapAddressBO extends BaseLdapService {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(LdapAddressBO.class);

    /**
     * Ldap Manager
     */
    @Inject
    private LDAPConfigManager ldapCfgManager;

    /**
     * Provides the injected LDAPConfigManager
     *
     * @return LDAPConfigManager
     */
    @Override
    protected LDAPConfigManager getConfigure() {
        // Overrides the BaseLdapService hook, so LDAP access uses the injected configuration
        // manager.
        return this.ldapCfgManager;
    }

    /**
     * Create new contact info. The available fields are full name, display name,
     * homePhone, mobilePhone, fax, pager, email, group name, address, city and work phone.
     *
     * @param uid unique identify of user account
     * @param contactMap contains user input for creating process
     * @return LdapPersonalContact
     * @throws WebOSBOException throws exception when parameter is invalid or server errors happen
     */
    public LdapPersonalContact addContact(String uid, Map<String, Object>  contactMap) throws WebOSBOException{
        LdapPersonalContact ldapPerson = new LdapPersonalContact();
        // Full name is the only required field. An empty or absent "name" stops the request before
        // any LDAP call, while every other field may be absent.
        final String cn = XParamUtils.getString("name", contactMap);
        if (!StringUtils.hasLength(cn)){
            logger.error("Fullname of this account is required");
            throw new WebOSBOException("Bad request!");
        }
        ldapPerson.setFullName(cn);
        ldapPerson.setDisplayName(getLdapValue(XParamUtils.getString("dname", contactMap)));
        ldapPerson.setEmail(getLdapValue(XParamUtils.getString("mail", contactMap)));
        ldapPerson.setHomeNumber(getLdapValue(XParamUtils.getString("hphone", contactMap)));
        ldapPerson.setMobileNumber(getLdapValue(XParamUtils.getString("mphone", contactMap)));
        ldapPerson.setFaxNumber(getLdapValue(XParamUtils.getString("fax", contactMap)));
        ldapPerson.setPagerNumber(getLdapValue(XParamUtils.getString("pager", contactMap)));
        ldapPerson.setGroup(getLdapValue(XParamUtils.getString("group", contactMap)));
        ldapPerson.setPostalAddress(getLdapValue(XParamUtils.getString("addr", contactMap)));
        ldapPerson.setCity(getLdapValue(XParamUtils.getString("city", contactMap)));
        ldapPerson.setWorkNumber(getLdapValue(XParamUtils.getString("ophone", contactMap)));
        logger.debug("Save new contact info");
        // Every failure in this block is caught and rethrown as a new "Bad request!", including
        // the WebOSBOException for a missing manager. Callers therefore see one message for all
        // server errors, and the cause appears only in the log.
        try {
            LdapPersonalContactManager contactManager = getLdapPersonalContactManager();
            if(contactManager == null){
                logger.error("Contact was not added!");
                throw new WebOSBOException("Bad request!");
            }
            contactManager.addContact(uid , ldapPerson);
            return ldapPerson;
        } catch (Throwable e){
            logger.error("Error during save contact.", e);
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Edit a specific personal contact. The available fields are display name,
     * homePhone, mobilePhone, fax, pager, email, group name, address, city and work phone.
     *
     * @param uid unique indentify of user account
     * @param contactMap contains user input for updating process
     * @return LdapPersonalContact
     * @throws WebOSBOException when parameter is invalid or server errors happen
     */
    public LdapPersonalContact updateContact(String uid, Map<String, Object> contactMap) throws WebOSBOException{
        // "name" is the lookup key, not a new value, so this method never changes a contact's full
        // name.
        final String name = XParamUtils.getString("name", contactMap);
        if (!StringUtils.hasLength(name)){
            logger.error("Fullname of this account is required");
            throw new WebOSBOException("Bad request!");
        }
        try {
            //get manager
            LdapPersonalContactManager contactManager = getLdapPersonalContactManager();
            if(contactManager == null){
                logger.error("Contact manager is empty!");
                throw new WebOSBOException("Bad request!");
            }
            logger.debug("Begin load personal contact: " + name);
            //request contact by name
            LdapPersonalContact contact = (LdapPersonalContact)contactManager.findByName(uid, name);
            // This exception is caught below and replaced by an identical one, so "not found" and
            // LDAP errors look the same to the caller.
            if(contact == null) {
                logger.warn("Contact {} is not found!", name);
                throw new WebOSBOException("Bad request!");
            }
            //changes should be applied
            contact.setDisplayName(getLdapValue(XParamUtils.getString("dname", contactMap)));
            contact.setEmail(getLdapValue(XParamUtils.getString("mail", contactMap)));
            contact.setHomeNumber(getLdapValue(XParamUtils.getString("hphone", contactMap)));
            contact.setMobileNumber(getLdapValue(XParamUtils.getString("mphone", contactMap)));
            contact.setFaxNumber(getLdapValue(XParamUtils.getString("fax", contactMap)));
            contact.setPagerNumber(getLdapValue(XParamUtils.getString("pager", contactMap)));
            contact.setGroup(getLdapValue(XParamUtils.getString("group", contactMap)));
            contact.setPostalAddress(getLdapValue(XParamUtils.getString("addr", contactMap)));
            contact.setCity(getLdapValue(XParamUtils.getString("city", contactMap)));
            contact.setWorkNumber(getLdapValue(XParamUtils.getString("ophone", contactMap)));
            //apply changes to personal contact
            logger.debug("Begin update personal contact");
            contactManager.updateContact(uid, contact);
            return contact;
        } catch (Throwable e) {
            logger.error("Contact {} was not saved.", name, e);
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Delete a specific personal contact given by name. Returns true on success, otherwise throws.
     *
     * @param uid unique indentify of user account
     * @throws WebOSBOException throw exception when parameter error or server error happens
     */
    public boolean deleteContact(String uid, Map<String, Object> contactMap) throws WebOSBOException {
        // Deletion uses the same rule as update: the full name is the key and must be non-empty.
        final String name = XParamUtils.getString("name", contactMap);
        if (!StringUtils.hasLength(name)){
            logger.error("Fullname of this account is required");
            throw new WebOSBOException("Bad request!");
        }
        try {
            //get manager
            LdapPersonalContactManager contactManager = getLdapPersonalContactManager();
            if (contactManager == null) {
                logger.error("Contact manager is empty!");
                throw new WebOSBOException("Bad request!");
            }
            logger.debug("Delete contact with given name: {} ", name);
            // The method returns true only after this call returns without throwing. On any
            // failure it throws, so false is never returned.
            contactManager.deleleContact(uid, name);
            return true;
        } catch (Throwable e) {
            logger.warn("Contact {} was not removed.", name, e);
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Search personal contact by keyword. When search success, the result includes data and page size.
     *
     * @param token search token
     * @param offset index of the first record
     * @param count page size
     * @return PageResult with the found contacts, or null when nothing was found
     */
    public PageResult<LdapPersonalContact> searchPersonalContact(String token, String uid, String keyword, int offset, int count)
        throws WebOSBOException {
        // A missing manager and an empty page return null; errors are rethrown, as in add, update
        // and delete.
        try {
            LdapPersonalContactManager contactManager = getLdapPersonalContactManager();
            if (contactManager == null) {
                logger.debug("Contact manager is empty.");
                return null;
            }

            logger.debug("LDAP initiating... " + keyword);
            LdapPersonalContactSearchBean searchBean = getPersonalSearchBean(uid, token, keyword, offset, count);
            logger.debug("Searching personal contacts given by [" + keyword + "]");
            PageResult<LdapPersonalContact> pageResult = contactManager.pagination(searchBean);
            // An empty page becomes null.
            if (pageResult == null || pageResult.getData() == null || pageResult.getData().isEmpty()) {
                logger.debug("No record was found.");
                return null;
            }
            logger.debug("Result found " + pageResult.getSize());
            return pageResult;
        } catch (Throwable e) {
            logger.error("Error during search personal contacts.", e);
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Search global contact by keyword. When search success, the result includes data and page size.
     *
     * @param token search token
     * @param offset index of the first record
     * @param count page size
     * @return PageResult with the found contacts, or null when nothing was found
     */
    public PageResult<LdapGlobalContact> searchGlobalContact(String token, String uid, String basedn, boolean searchSamePrincipal,
                                                             String keyword, int offset, int count) throws WebOSBOException {
        try {
            // A missing global manager is logged at warn level, unlike the personal search, which
            // logs it at debug.
            LdapGlobalContactManager contactManager = getLdapGlobalContactManager();
            if (contactManager == null) {
                logger.warn("Contact manager is empty.");
                return null;
            }
            logger.debug("LDAP initiating... " + keyword);
            // When searchSamePrincipal is true, the uid is added to the search bean. Otherwise
            // only token, keyword and basedn shape the search.
            LdapContactSearchBean searchBean = searchSamePrincipal ? getSearchBean(token, keyword, uid, basedn , offset, count) : getSearchBean(token, keyword, basedn , offset, count);
            logger.debug("Searching personal contacts given by [" + keyword + "]");
            PageResult<LdapGlobalContact> pageResult = contactManager.pagination(searchBean);
            // As in the personal search, an empty page is returned as null rather than as an empty
            // result.
            if (pageResult == null || pageResult.getData() == null || pageResult.getData().isEmpty()) {
                logger.debug("No record was found.");
                return null;
            }
            logger.debug("Result found " + pageResult.getSize());
            return pageResult;
        } catch (Throwable e) {
            logger.error("Error during search global contacts.", e);
            throw new WebOSBOException("Bad request!");
        }
    }


}
