/*
 * Returns a page of suggestions for a keyword and content for the current user or, on request, the
 * user's organization. Paging values come from the request, are turned into an offset, and are
 * passed to the suggestion business object. A null result becomes an empty SearchDTO, so the
 * client gets an empty result object rather than no result.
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
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("systemsuggestionhint")
@XPortalDataService(roles="$firm_user", description="Suggestion service")
@XPortalPageRequest(uri = "system/suggestion/hint", inherit=true, result="json-xstream")
public class SmartSuggestionHintDataservice extends DataServiceMarker {

    @Inject
    private SmartSuggestionBO suggestionBO;
    
    /**
     * With "organization" true the firm prefix is the owner, so the lookup uses the organization's
     * suggestions; the default false uses the logged-in principal.
     */
    private String getOwner(AbstractBaseAction action, Map<String, Object> parameter) {
        boolean organization = XParamUtils.getBoolean("organization", parameter, false);
        return organization ? action.getFirmPrefix() : SecurityUtil.getPrincipal();
    }
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {

        int pageNumber = getPageNumber(parameter);
        int pageSize = getPageSize(parameter);
        
        // The offset is pageNumber times pageSize, so page 2 with size 10 starts at item 20 and
        // the first page is number 0.
        SearchDTO temp = suggestionBO.suggestion(XParamUtils.getString("keyword", parameter), 
                getOwner(action, parameter), 
                XParamUtils.getString("content", parameter),
                true,
                pageNumber * pageSize, 
                pageSize);
        
        if(temp == null) {
            temp = new SearchDTO<>();
        }
        
        return new ObjectWebDataservice(temp);
    }
}
