/*
 * Returns the activated languages from the injected language business object and reads no request
 * parameters. Its annotation declares no roles attribute, unlike the role-restricted services
 * beside it.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.LanguageModelBO;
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

/**
 * Dataservice for query language list.
 * 
 */
@Named("systemlanguagelist")
@XPortalDataService(description = "Language service")
@XPortalPageRequest(uri = "system/language/list", inherit = true, result = "json-xstream")
public class SystemLanguageDataservice extends DataServiceMarker {

    @Inject
    private LanguageModelBO languageBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramap) throws WebOSBOException {
        // There is no paging or filtering; the whole activated list goes out in one response.
        return new ObjectWebDataservice(languageBO.queryActivated());
    }

}
