/*
 * Handles addressbook/delete in a transaction. The request's "name" parameter picks which of the
 * current principal's personal contacts LdapAddressBO removes, and the outcome is returned as the
 * string "SUCCESS" in JSON.
 */
package com.inet.xportal.ldap.web.adrbkservice;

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
 * Delete contact
 */
@Named("addressbookdelete")
@XPortalDataService(roles = "$firm_user", description = "AddressBook service")
@XPortalPageRequest(uri = "addressbook/delete", result = "json-xstream", transaction = true)
public class AddressbookDeleteDataservice extends DataServiceMarker {

    @Inject
    private LdapAddressBO addressBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // deleteContact returns true once the manager accepts the delete. An empty "name", a
        // missing manager or a delete error surfaces as a thrown WebOSBOException instead.
        if(addressBO.deleteContact(SecurityUtil.getPrincipal(), params)){
            return new ObjectWebDataservice("SUCCESS");
        } else {
            return new ObjectWebDataservice("FAIL");
        }
    }

}
