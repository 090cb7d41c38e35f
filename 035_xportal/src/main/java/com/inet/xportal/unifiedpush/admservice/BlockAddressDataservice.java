/*
 * Admin endpoint that returns one page of blacklisted addresses from BacklistAddressBO.query as
 * JSON. When the store returns null, an empty SearchDTO is returned instead.
 */
package com.inet.xportal.unifiedpush.admservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.bo.BacklistAddressBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("unifiedpushblacklist")
@XPortalDataService(roles = "$firm_admin", description = "Unified blacklist service")
@XPortalPageRequest(uri = "unipush/blacklist", result = "json-xstream")
public class BlockAddressDataservice extends DataServiceMarker {

    @Inject
    private BacklistAddressBO backlistBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        int pageSize = getPageSize(params);
        // The page number is used directly as the multiplier, so page 0 starts at record 0 and
        // page 2 with size 20 starts at 40. query receives the offset first and the size second.
        int startAt = pageSize * getPageNumber(params);
        SearchDTO searchDTO = backlistBO.query(startAt, pageSize);
        if (searchDTO == null) {
            searchDTO = new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }
}
