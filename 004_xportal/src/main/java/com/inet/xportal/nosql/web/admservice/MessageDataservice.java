/*
 * Lists resource messages for the system/message/list request by running ResourceMessageBO.query
 * and returning its items as a ListWebDataservice.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.ResourceMessageBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("resmsglist")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "system/message/list", result = "json-xstream")
public class MessageDataservice extends DataServiceMarker {
    @Inject
    private ResourceMessageBO msgBO;

    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        SearchDTO dto = msgBO.query();
        // A null result or a total of zero yields an empty list instead of null, so callers always
        // receive a list; otherwise the query's items are passed on unchanged.
        if (dto != null && dto.getTotal() > 0) {
            return new ListWebDataservice(dto.getItems());
        } else {
            return new ListWebDataservice(new ArrayList<>());
        }
    }
}
