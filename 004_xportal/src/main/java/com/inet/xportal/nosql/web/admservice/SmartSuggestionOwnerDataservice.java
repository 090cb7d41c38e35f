/*
 * Returns the owner list held by SmartSuggestionBO as a JSON list. The service reads no request
 * parameters and writes nothing.
 */
package com.inet.xportal.nosql.web.admservice;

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

@Named(value = "systemsuggestionowner")
@XPortalDataService(description = "Suggestion service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "system/suggestion/owner", result = "json-xstream")
public class SmartSuggestionOwnerDataservice extends DataServiceMarker {

    @Inject
    private SmartSuggestionBO suggestionBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        List values = suggestionBO.ownerList();
        // A null from the business object becomes an empty list, so the response is always a list.
        if (values == null) {
            values = new ArrayList<>();
        }
        return new ListWebDataservice(values);
    }
}
