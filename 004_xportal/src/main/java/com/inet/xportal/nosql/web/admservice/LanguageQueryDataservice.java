/*
 * Answers the language/list request by returning every record from LanguageModelBO.query, active
 * or not, wrapped unchanged in an ObjectWebDataservice. It takes no parameters and writes nothing.
 * Unlike the create, update and delete services it has no systemLog or transaction setting, and
 * its page request sets inherit = true.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.LanguageModelBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("languagelist")
@XPortalDataService(roles = "$firm_admin", description = "Language service")
@XPortalPageRequest(uri = "language/list", inherit = true, result = "json-xstream")
public class LanguageQueryDataservice extends DataServiceMarker {
    @Inject
    private LanguageModelBO languageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        SearchDTO dto = languageBO.query();
        return new ObjectWebDataservice(dto);
    }
}
