/*
 * Serves a paged account search by keyword. It reads the page number and page size from the
 * request, asks AccountBO for matching accounts and wraps the result as the JSON response, with an
 * empty SearchDTO in place of a missing result.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@XPortalPageRequest(uri = "global/account/search", result = "json-xstream")
@Named("globalaccountsearch")
@XPortalDataService(roles = "$firm_user", description = "Account Global service")
public class AccountGlobalSearchDataservice extends DataServiceMarker {

    @Inject
    private AccountBO accountBO;

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        int pageNumber = getPageNumber(params);
        int pageSize = getPageSize(params);
        // The offset is the page number times the page size, so page number 2 with size 20 starts
        // at offset 40 and asks for 20 accounts.
        SearchDTO results = accountBO.globalSearch(XParamUtils.getString("keyword", params), (pageNumber * pageSize), pageSize);
        // A null result becomes an empty SearchDTO, so the response always wraps an object.
        if (results == null) {
            results = new SearchDTO();
        }
        return new ObjectWebDataservice(results);
    }

}
