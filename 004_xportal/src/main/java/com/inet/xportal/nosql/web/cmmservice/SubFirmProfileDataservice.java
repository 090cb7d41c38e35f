/*
 * Returns one page of sub-firms. The page size and page number from the request become an offset
 * and a limit, which are passed to the business query.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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

/**
 * Get subfirm list, paged by the request's page size and page number.
 * 
 */

@Named("firmtasksubfirmlist")
@XPortalDataService(roles = "$community", description = "SubFirm service")
@XPortalPageRequest(uri = "firmtask/subfirm/list", inherit = true, result = "json-xstream")
public class SubFirmProfileDataservice extends DataServiceMarker {

    @Inject
    private SubFirmProfileBO subfirmBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramap) throws WebOSBOException {
        // The page size is read once and used both as the limit and to compute the offset.
        int pageSize = getPageSize(paramap);
        // The offset is pageSize * pageNumber. With page size 20 and page number 2, the query
        // skips 40 rows and returns up to 20. Page number 0 starts at the first row.
        SearchDTO searchDTO = subfirmBO.query("", pageSize * getPageNumber(paramap), pageSize);
        // A null result becomes an empty SearchDTO, so the client always gets an object.
        if (searchDTO == null) {
            searchDTO = new SearchDTO<>();
        }

        return new ObjectWebDataservice(searchDTO);
    }

}
