/*
 * Handles addressbook/update in a transaction. LdapAddressBO looks up the current principal's
 * personal contact by the "name" parameter, overwrites its fields from the request and saves it,
 * and the updated contact is returned as JSON.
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
 * Update information
 */
@Named("addressbookupdate")
@XPortalDataService(roles = "$firm_user", description = "AddressBook service")
@XPortalPageRequest(uri = "addressbook/update", result = "json-xstream", transaction = true)
public class AddressbookUpdateDataservice extends DataServiceMarker {

    @Inject
    private LdapAddressBO addressBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Every editable field, from display name to work phone, is set from the request, not only
        // the changed ones, while the full name stays as the lookup key. An unknown name throws.
        LdapPersonalContact contact = addressBO.updateContact(SecurityUtil.getPrincipal(), params);
        if(contact!=null){
            return new ObjectWebDataservice(contact);
        } else {
            return new ObjectWebDataservice("FAIL");
        }
    }
}
