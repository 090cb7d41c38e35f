/*
 * Pages through the child sub-firms of the caller's firm, returning an empty SearchDTO when the
 * query gives null.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named(value = "subfirmprofilelist")
@XPortalDataService(description = "SubFirm service", roles = {"$sub_admin"})
@XPortalPageRequest(uri = "subfirm/profile/list", result = "json-xstream", inherit = true)
public class SubFirmProfileDataservice extends SubFirmBaseAbstraction {
    @Override
    protected WebDataService service(SubFirmProfile firm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        int pageSize = this.getPageSize(params);
        // The offset is page size times page number: a page size of 20 and page number 2 give
        // offset 40.
        SearchDTO<SubFirmProfile> searchDTO = this.subfirmBO.query(firm.getUuid(), pageSize * this.getPageNumber(params), pageSize);
        return searchDTO != null ? new ObjectWebDataservice(searchDTO) : new ObjectWebDataservice(new SearchDTO<SubFirmProfile>());
    }
}
