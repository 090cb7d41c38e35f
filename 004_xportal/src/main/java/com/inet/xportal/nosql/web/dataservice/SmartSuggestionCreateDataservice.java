/*
 * Creates a suggestion from the request's content, or replaces the content of an existing one when
 * the uuid parameter matches a stored suggestion. A request with no content stores nothing and
 * answers with the plain string SUCCESS. An empty or unknown uuid falls through to creation, which
 * uses the keyword parameter, an empty second argument and the content.
 */
package com.inet.xportal.nosql.web.dataservice;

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

@Named("systemsuggestioncreate")
@XPortalDataService(roles = {"$firm_admin"}, description = "Suggestion service")
@XPortalPageRequest(uri = "system/suggestion/create", transaction = true, result = "json-xstream")
public class SmartSuggestionCreateDataservice extends DataServiceMarker {

    @Inject
    private SmartSuggestionBO suggestionBO;

    @Override
    protected WebDataService service(AbstractBaseAction act, Map<String, Object> parameters) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", parameters);
        String content = XParamUtils.getString("content", parameters);
        // Missing or empty content is a no-op, not an error, so a blank form never creates an
        // empty suggestion.
        if (!StringUtils.hasLength(content)) {
            return new ObjectWebDataservice("SUCCESS");
        }
        if (StringUtils.hasLength(uuid)) {
            SmartSuggestion load = suggestionBO.load(uuid);
            if (load != null) {
                // Only the content is replaced; every other field of the stored suggestion keeps
                // its value.
                load.setContent(content);
                suggestionBO.update(uuid, load);
                return new ObjectWebDataservice(load);
            }
        }
        SmartSuggestion create = suggestionBO.suggestion(XParamUtils.getString("keyword", parameters), "", content);
        return new ObjectWebDataservice(create);
    }

}
