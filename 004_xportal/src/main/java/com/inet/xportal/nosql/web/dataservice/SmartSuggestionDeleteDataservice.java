/*
 * Removes the suggestion named by the uuid parameter and answers with that uuid. An empty or
 * missing uuid skips the removal and still answers normally.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.SmartSuggestionBO;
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

import org.apache.shiro.util.StringUtils;

@Named("systemsuggestiondelete")
@XPortalDataService(roles = {"$firm_admin"}, description = "Suggestion service")
@XPortalPageRequest(uri = "system/suggestion/delete", transaction = true, result = "json-xstream")
public class SmartSuggestionDeleteDataservice extends DataServiceMarker {

    @Inject
    private SmartSuggestionBO suggestionBO;

    @Override
    protected WebDataService service(AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", parameters);
        if (StringUtils.hasLength(uuid)) {
            suggestionBO.remove(uuid);
        }
        // The value echoed back is the request's uuid as read, whether or not a removal was made.
        return new ObjectWebDataservice(uuid);
    }

}
