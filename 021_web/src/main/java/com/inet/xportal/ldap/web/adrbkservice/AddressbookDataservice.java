/*
 * Serves addressbook/list, where one request pages through either the current user's personal
 * contacts or the global directory, chosen by the "personal" flag. The paging parameters become a
 * record offset and count, and the search itself is delegated to LdapAddressBO. A non-empty page
 * is returned as JSON, while an empty one yields the string "EMPTY".
 */
package com.inet.xportal.ldap.web.adrbkservice;

import com.inet.ldap.PageResult;
import com.inet.lotus.mail.contact.ldap.LdapGlobalContact;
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Search result
 */
@Named("addressbooklist")
@XPortalDataService(roles = "$firm_user", description = "AddressBook service")
@XPortalPageRequest(uri = "addressbook/list", result = "json-xstream")
public class AddressbookDataservice extends DataServiceMarker {

    @Inject
    private LdapAddressBO addressBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        // The offset passed on below is pageIndex times pageSize, so with pageIndex 2 and pageSize
        // 10 the search starts at record 20 and asks for 10 records.
        int pageIndex = getPageNumber(params);
        int pageSize = getPageSize(params);
        // The flag defaults to false, so a request without it falls through to the global search.
        // There "domain" is passed as the base DN, and "department" set to true selects the search
        // bean that also takes the principal's uid.
        if (XParamUtils.getBoolean("personal", params, false)) {
            //searchPersonalContact
            PageResult<LdapPersonalContact> pageResult = addressBO.searchPersonalContact(
                XParamUtils.getString("token", params, ""),
                SecurityUtil.getPrincipal(),
                XParamUtils.getString("keyword", params, ""),
                pageIndex*pageSize,
                pageSize);
            // "EMPTY" stands for no matches; a failed search throws.
            if(pageResult!=null){
                return new ObjectWebDataservice(pageResult);
            } else {
                return new ObjectWebDataservice("EMPTY");
            }
        }
        //searchGlobalContact
        PageResult<LdapGlobalContact> pageResult = addressBO.searchGlobalContact(
            XParamUtils.getString("token", params, ""),
            SecurityUtil.getPrincipal(),
            XParamUtils.getString("domain", params, ""),
            XParamUtils.getBoolean("department", params, false),
            XParamUtils.getString("keyword", params, ""),
            pageIndex*pageSize,
            pageSize);
        // As above, null here means no matches or a missing manager.
        if(pageResult!=null){
            return new ObjectWebDataservice(pageResult);
        } else {
            return new ObjectWebDataservice("EMPTY");
        }
    }

}
