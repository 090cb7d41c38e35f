/*
 * Handles the addressbook/create request for a signed-in firm user. It passes the request
 * parameters and the current principal to LdapAddressBO.addContact, which builds a personal
 * contact from them and stores it under that principal. The saved contact is sent back as JSON,
 * and the request runs inside a transaction.
 */
package com.inet.xportal.ldap.web.adrbkservice;

import com.inet.lotus.mail.contact.ldap.LdapPersonalContact;
import com.inet.xportal.ldap.web.bo.LdapAddressBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Add new contact
 */
@Named("addressbookcreate")
@XPortalDataService(roles = "$firm_user", description = "AddressBook service")
@XPortalPageRequest(uri = "addressbook/create", result = "json-xstream", transaction = true)
public class AddressbookCreateDataservice extends DataServiceMarker {

    @Inject
    private LdapAddressBO addressBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The principal is used as the owner uid, so the new contact goes into the caller's own
        // book. A missing or empty "name" parameter makes addContact throw a WebOSBOException
        // rather than return.
        LdapPersonalContact contact = addressBO.addContact(SecurityUtil.getPrincipal(), params);
        if(contact!=null) {
            return new ObjectWebDataservice(contact);
        }
        return new ObjectWebDataservice("FAIL");
    }
}
