/*
 * Lists suggestions filtered by the keyword, ownercode and content parameters, one page at a time.
 * The paging values come from the base class. The result is always a SearchDTO, which is empty
 * when the business object returns null.
 */
package com.inet.xportal.nosql.web.admservice;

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

@Named(value = "systemsuggestionlist")
@XPortalDataService(description = "Suggestion service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "system/suggestion/list", result = "json-xstream")
public class SmartSuggestionDataservice extends DataServiceMarker {

    @Inject
    private SmartSuggestionBO suggestionBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The row offset passed on is pageIndex * pageSize, so index 2 with size 10 skips 20 rows.
        int pageIndex = this.getPageNumber(params);
        int pageSize = this.getPageSize(params);
        SearchDTO values = suggestionBO.suggestion(XParamUtils.getString("keyword", params),
                XParamUtils.getString("ownercode", params), XParamUtils.getString("content", params), pageIndex * pageSize,
                pageSize);
        // A null search result is replaced, so the client always receives an object to serialize
        // rather than null.
        if (values == null) {
            values = new SearchDTO<>();
        }
        return new ObjectWebDataservice(values);
    }
}
