/*
 * Deletes one suggestion chosen by the uuid request parameter and echoes that uuid back as the
 * JSON result.
 */
package com.inet.xportal.nosql.web.admservice;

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

@Named(value = "systemsuggestiondelete")
@XPortalDataService(description = "Suggestion service", roles = {"$firm_admin"})
@XPortalPageRequest(uri = "system/suggestion/delete", transaction = true, result = "json-xstream")
public class SmartSuggestionDeleteDataservice extends DataServiceMarker {

    @Inject
    private SmartSuggestionBO suggestionBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", params);
        // A missing or empty uuid skips the removal but still returns normally with the value that
        // was read. The result therefore does not show whether anything was deleted.
        if (StringUtils.hasLength(uuid)) {
            suggestionBO.remove(uuid);
        }
        return new ObjectWebDataservice(uuid);
    }
}
