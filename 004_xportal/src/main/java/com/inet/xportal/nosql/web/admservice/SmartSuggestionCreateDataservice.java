/*
 * Creates or edits one suggestion entry. When content is given together with the uuid of an
 * existing suggestion, that suggestion's content is replaced. Otherwise SmartSuggestionBO creates
 * a new entry from the keyword and content parameters. A request without content writes nothing
 * and answers with the plain result SUCCESS.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.SmartSuggestionBO;
import com.inet.xportal.nosql.web.model.SmartSuggestion;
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

@Named(value = "systemsuggestioncreate")
@XPortalDataService(description = "Suggestion service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "system/suggestion/create", transaction = true, result = "json-xstream")
public class SmartSuggestionCreateDataservice extends DataServiceMarker {

    @Inject
    private SmartSuggestionBO suggestionBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", params);
        String content = XParamUtils.getString("content", params);
        // Missing or empty content ends the request before any write, so content cannot be cleared
        // through this service.
        if (!StringUtils.hasLength(content)) {
            return new ObjectWebDataservice("SUCCESS");
        }
        // A uuid that matches no stored suggestion falls through to creation instead of failing:
        // an unknown uuid plus content gives a new entry.
        if (StringUtils.hasLength(uuid)) {
            SmartSuggestion suggestion = suggestionBO.load(uuid);
            if (suggestion != null) {
                suggestion.setContent(content);
                suggestionBO.update(uuid, suggestion);
                return new ObjectWebDataservice(suggestion);
            }
        }
        // The keyword parameter is not checked and is passed on as read, even when absent.
        SmartSuggestion newSuggestion = suggestionBO.suggestion(XParamUtils.getString("keyword", params), "", content);
        return new ObjectWebDataservice(newSuggestion);
    }
}
