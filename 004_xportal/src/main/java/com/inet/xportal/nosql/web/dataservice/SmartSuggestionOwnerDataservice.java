/*
 * Returns the owner list of stored suggestions, as built by the suggestion business object,
 * wrapped as a list response. A null result becomes an empty list, so the client gets an empty
 * array rather than nothing.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.SmartSuggestionBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("systemsuggestionowner")
@XPortalDataService(roles = {"$firm_admin"}, description = "Suggestion service")
@XPortalPageRequest(uri = "system/suggestion/owner", result = "json-xstream")
public class SmartSuggestionOwnerDataservice extends DataServiceMarker {

    @Inject
    private SmartSuggestionBO suggestionBO;

    @Override
    protected WebDataService service(AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        // Raw List: the element type is whatever ownerList returns, passed straight through to the
        // response.
        List result = suggestionBO.ownerList();
        if (result == null) {
            result = new ArrayList<>();
        }
        return new ListWebDataservice(result);
    }

}
