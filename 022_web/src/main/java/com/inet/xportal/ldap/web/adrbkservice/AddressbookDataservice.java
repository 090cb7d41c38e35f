/*
 * Answers the "addressbook/list" page request with one page of LDAP contacts for the caller, as
 * JSON. The "personal" parameter picks between the caller's personal contacts and the global
 * directory. Both paths read paging, the "token" parameter and a keyword from the request, take
 * the principal from the security context, and pass them to LdapAddressBO. A null result from
 * either search is sent back as the string "EMPTY" instead of a page.
 */
package com.inet.xportal.ldap.web.adrbkservice;

import com.inet.ldap.PageResult;
import com.inet.xportal.ldap.web.bo.LdapAddressBO;
import com.inet.xportal.ldap.web.bo.LdapFirmBO;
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
 * Addressbook Dataservice
 * Search addressbook from ldap (global and personal contact)
 *
 */
@Named(value = "addressbooklist")
@XPortalDataService(roles = "$firm_user", description = "AddressBook service")
@XPortalPageRequest(uri = "addressbook/list", result = "json-xstream")
public class AddressbookDataservice extends DataServiceMarker {

    @Inject
    private LdapAddressBO addressBO;
    @Inject
    private LdapFirmBO firmBO;

    @Override
    protected WebDataService service(AbstractBaseAction bizAction, Map<String, Object> params)
                    throws WebOSBOException {
        PageResult< ? > rs;
        // getPageNumber yields a page index, not a record position; it is multiplied by the page
        // size before the search, so page 2 with size 20 starts at record 40.
        int offset = getPageNumber(params);
        int limit = getPageSize(params);
        //get account token and principal
        String token = XParamUtils.getString("token", params, "");
        String principal = SecurityUtil.getPrincipal();
        boolean personal = XParamUtils.getBoolean("personal", params, false);
        if (personal) {
            String keyword = XParamUtils.getString("keyword", params, "");
            rs = addressBO.searchPersonalContact(token, principal, keyword, offset * limit, limit);
            // LdapAddressBO returns null both when no contact manager is available and when the
            // page has no rows, so the client cannot tell these two cases apart.
            if (rs == null) {
                return new ObjectWebDataservice("EMPTY");
            }
        } else  {
            String refDn = XParamUtils.getString("domain", params, "");
            // When true, the principal is also passed to the search-bean builder; refDn is passed
            // in both cases.
            boolean department = XParamUtils.getBoolean("department", params, false);
            String keyword = XParamUtils.getString("keyword", params, "");
            rs = addressBO.searchGlobalContact(token, principal, refDn, department, keyword , offset * limit, limit);
            if (rs == null) {
                return new ObjectWebDataservice("EMPTY");
            }
        }
        return new ObjectWebDataservice(rs);
    }
}
