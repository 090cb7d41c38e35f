/*
 * Lists suggestions one page at a time, filtered by the keyword, ownercode and content request
 * parameters. The page number and page size become an offset and a count for the search. A null
 * search result is replaced by an empty one, so the client always receives an object.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.SmartSuggestionBO;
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

@Named("systemsuggestionlist")
@XPortalDataService(roles = {"$firm_admin"}, description = "Suggestion service")
@XPortalPageRequest(uri = "system/suggestion/list", result = "json-xstream")
public class SmartSuggestionDataservice extends DataServiceMarker {

    @Inject
    private SmartSuggestionBO suggestionBO;

    @Override
    protected WebDataService service(AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        int page = getPageNumber(parameters);
        int capacity = getPageSize(parameters);
        // The offset is page times capacity: page 3 with 20 per page skips 60 entries and asks for
        // the next 20, while page 0 starts at the first entry.
        SearchDTO result = suggestionBO.suggestion(XParamUtils.getString("keyword", parameters),
                XParamUtils.getString("ownercode", parameters), XParamUtils.getString("content", parameters),
                page * capacity, capacity);
        if (result == null) {
            result = new SearchDTO();
        }
        return new ObjectWebDataservice(result);
    }

}
