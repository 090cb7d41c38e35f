/*
 * Adds, updates, deletes and page-searches LDAP contacts through the personal and global contact
 * managers obtained from BaseLdapService, which is given the injected LDAPConfigManager. The write
 * methods read form fields from the parameter map, require "name", and copy "dname", "mail",
 * "hphone", "mphone", "fax", "pager", "group", "addr", "city" and "ophone" into the contact
 * through getLdapValue. The userPwd argument goes to the manager on each call as the caller's
 * credential. Failures are logged and turned into WebOSBOException with the message "Bad
 * request!", while the two searches answer null for a missing manager or an empty page.
 */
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
 * This class handles LDAP personal and global contacts
 * 
 *
 */
@Named(value = "LdapAddressBO")
public class LdapAddressBO extends BaseLdapService {
    
    /** The Constant logger. */
    private static final Logger logger = LoggerFactory.getLogger(LdapAddressBO.class);
    
    @Inject
    private LDAPConfigManager ldapCfgManager;
    
    @Inject
    private LDAPSyncAccountBO accountBO;

    /**
     * Supplies the injected configuration manager to BaseLdapService through this override.
     */
    @Override
    protected LDAPConfigManager getConfigure() {
        return this.ldapCfgManager;
    }
    
    /**
     * Add contact
     * @param userPwd
     * @param params
     * @return
     * @throws WebOSBOException
     */
    public LdapPersonalContact addContact(String userPwd, Map<String, Object> params) throws WebOSBOException {
        LdapPersonalContact contact = new LdapPersonalContact();
        String name = XParamUtils.getString("name", params);
        // A missing or empty name is rejected before any LDAP work; every other field is optional.
        if (!StringUtils.hasLength(name)) {
            logger.error("Fullname of this account is required");
            throw new WebOSBOException("Bad request!");
        }
        contact.setFullName(name);
        contact.setDisplayName(this.getLdapValue(XParamUtils.getString("dname", params)));
        contact.setEmail(this.getLdapValue(XParamUtils.getString("mail", params)));
        contact.setHomeNumber(this.getLdapValue(XParamUtils.getString("hphone", params)));
        contact.setMobileNumber(this.getLdapValue(XParamUtils.getString("mphone", params)));
        contact.setFaxNumber(this.getLdapValue(XParamUtils.getString("fax", params)));
        contact.setPagerNumber(this.getLdapValue(XParamUtils.getString("pager", params)));
        contact.setGroup(this.getLdapValue(XParamUtils.getString("group", params)));
        contact.setPostalAddress(this.getLdapValue(XParamUtils.getString("addr", params)));
        contact.setCity(this.getLdapValue(XParamUtils.getString("city", params)));
        contact.setWorkNumber(this.getLdapValue(XParamUtils.getString("ophone", params)));
        logger.debug("Save new contact info");
        try {
            LdapPersonalContactManager ldapContactManager = this.getLdapPersonalContactManager();
            // This exception is thrown inside the try, so the catch below logs it again and
            // replaces it with a new one carrying the same message.
            if (ldapContactManager == null) {
                logger.error("Contact was not added!");
                throw new WebOSBOException("Bad request!");
            }
            // The contact object handed to the manager is the same one returned to the caller.
            ldapContactManager.addContact(userPwd, contact);
            return contact;
        } catch (Throwable ex) {
            logger.error("Error during save contact.", ex);
            throw new WebOSBOException("Bad request!");
        }
    }
    
    /**
     * Update contact loaded by name
     * @param userPwd
     * @param params
     * @return
     * @throws WebOSBOException
     */
    public LdapPersonalContact updateContact(String userPwd, Map<String, Object> params) throws WebOSBOException {
        // Here name is the lookup key for the stored contact, not a new value; the full name
        // itself is not changed by an update.
        String name = XParamUtils.getString("name", params);
        if (!StringUtils.hasLength(name)) {
            //throw bad request
            logger.error("Fullname of this account is required");
            throw new WebOSBOException("Bad request!");
        }
        try {
            LdapPersonalContactManager ldapContactManager = this.getLdapPersonalContactManager();
            if (ldapContactManager == null) {
                logger.error("Contact manager is empty!");
                throw new WebOSBOException("Bad request!");
            }
            logger.debug("Begin load personal contact: " + name);
            // findByName returns the stored contact; a null result is reported as a bad request
            // like any other failure.
            LdapPersonalContact contact = (LdapPersonalContact) ldapContactManager.findByName(userPwd, name);
            if (contact == null) {
                logger.warn("Contact {} is not found!", name);
                throw new WebOSBOException("Bad request!");
            }
            // Each of these fields is overwritten from the request, so a parameter left out is
            // written as getLdapValue of the absent value rather than keeping the stored one.
            contact.setDisplayName(this.getLdapValue(XParamUtils.getString("dname", params)));
            contact.setEmail(this.getLdapValue(XParamUtils.getString("mail", params)));
            contact.setHomeNumber(this.getLdapValue(XParamUtils.getString("hphone", params)));
            contact.setMobileNumber(this.getLdapValue(XParamUtils.getString("mphone", params)));
            contact.setFaxNumber(this.getLdapValue(XParamUtils.getString("fax", params)));
            contact.setPagerNumber(this.getLdapValue(XParamUtils.getString("pager", params)));
            contact.setGroup(this.getLdapValue(XParamUtils.getString("group", params)));
            contact.setPostalAddress(this.getLdapValue(XParamUtils.getString("addr", params)));
            contact.setCity(this.getLdapValue(XParamUtils.getString("city", params)));
            contact.setWorkNumber(this.getLdapValue(XParamUtils.getString("ophone", params)));
            
            logger.debug("Begin update personal contact");
            ldapContactManager.updateContact(userPwd, contact);
            
            return contact;
        } catch (Throwable ex) {
            logger.error("Contact {} was not saved.", name, ex);
            throw new WebOSBOException("Bad request!");
        }
    }
    
    /**
     * Delete contact
     * @param userPwd
     * @param params
     * @return
     * @throws WebOSBOException
     */
    public boolean deleteContact(String userPwd, Map<String, Object> params) throws WebOSBOException {
        String name = XParamUtils.getString("name", params);
        if (!StringUtils.hasLength(name)) {
            //throw bad request
            logger.error("Fullname of this account is required");
            throw new WebOSBOException("Bad request!");
        }
        try {
            LdapPersonalContactManager ldapContactManager = this.getLdapPersonalContactManager();
            if (ldapContactManager == null) {
                logger.error("Contact manager is empty!");
                throw new WebOSBOException("Bad request!");
            }
            logger.debug("Delete contact with given name: {} ", name);
            // Deletion is by name only, with no lookup before it.
            ldapContactManager.deleleContact(userPwd, name);
            // Returns true on success; any failure throws instead, so false is never returned.
            return true;
        } catch (Throwable ex) {
            logger.warn("Contact {} was not removed.", name, ex);
            throw new WebOSBOException("Bad request!");
        }
    }
    
    /**
     * Search personal contact with givent keyword (page, size).
     * 
     * @param userPwd
     * @param principal
     * @param keyword
     * @param offset
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public PageResult<LdapPersonalContact> searchPersonalContact(String userPwd, String principal, String keyword, 
                    int offset, int limit) throws WebOSBOException {
        // Null stands for a missing manager or an empty page. Errors are logged and rethrown
        // as WebOSBOException.
        try {
            // A null manager is not an error here: the caller gets null, which
            // AddressbookDataservice answers as "EMPTY".
            LdapPersonalContactManager ldapContactManager = this.getLdapPersonalContactManager();
            if (ldapContactManager == null) {
                logger.debug("Contact manager is empty.");
                return null;
            }
            logger.debug("LDAP initiating... " + keyword);
            // The argument order differs from the global search: principal comes first here, while
            // getSearchBean takes userPwd first.
            LdapPersonalContactSearchBean searchBean = getPersonalSearchBean(principal, userPwd, keyword, offset, limit);
            
            // Search contact with keyword
            logger.debug("Searching personal contacts given by [" + keyword + "]");
            PageResult<LdapPersonalContact> searchResult = ldapContactManager.pagination(searchBean);
            // An empty page is reported as null rather than returned, so callers see no difference
            // between a missing manager and no matches.
            if (searchResult == null || searchResult.getData() == null || searchResult.getData().isEmpty()) {
                logger.debug("No record was found.");
                return null;
            }
            logger.debug("Result found " + searchResult.getSize());
            
            return searchResult;
        } catch (Throwable ex) {            
            logger.error("Error during search personal contacts.", ex);
            throw new WebOSBOException("Bad request!");
        }
    }
    
    /**
     * Seach global contact
     * @param userPwd
     * @param principal
     * @param refDn
     * @param department
     * @param keyword
     * @param offset
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public PageResult<LdapGlobalContact> searchGlobalContact(String userPwd, String principal, String refDn, boolean department, 
                    String keyword, int offset, int limit) throws WebOSBOException {
        try {
            LdapGlobalContactManager ldapContactManager = this.getLdapGlobalContactManager();
            if (ldapContactManager == null) {
                logger.warn("Contact manager is empty.");
                return null;
            }
            logger.debug("LDAP initiating... " + keyword);
            LdapContactSearchBean searchBean = null;
            // department selects the overload that also receives principal; without it only
            // userPwd, keyword, refDn and paging are passed.
            if (department) {
                searchBean = getSearchBean(userPwd, keyword, principal, refDn, offset, limit);
            } else {
                searchBean = getSearchBean(userPwd, keyword, refDn, offset, limit);
            }
            
            // Search contact with keyword
            logger.debug("Searching personal contacts given by [" + keyword + "]");
            // offset is the record position computed by the caller (page times size) and reaches
            // the manager unchanged through the search bean.
            PageResult<LdapGlobalContact> searchResult = ldapContactManager.pagination(searchBean);
            if (searchResult == null || searchResult.getData() == null || searchResult.getData().isEmpty()) {
                logger.debug("No record was found.");
                return null;
            }
            logger.debug("Result found " + searchResult.getSize());
            
            return searchResult;
        } catch (Throwable ex) {            
            logger.error("Error during search global contacts.", ex);
            throw new WebOSBOException("Bad request!");
        }
    }

}
