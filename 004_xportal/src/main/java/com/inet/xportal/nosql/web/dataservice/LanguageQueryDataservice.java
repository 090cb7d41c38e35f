/*
 * Answers the language/list request with every record the language business object's query
 * returns, wrapped for JSON output; neither the action nor the parameters are read.
 */
package com.inet.xportal.nosql.web.dataservice;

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
 * Query languages
 */
@XPortalDataService(roles = { "$firm_admin" }, description = "Language service")
@XPortalPageRequest(uri = "language/list", inherit = true, result = "json-xstream")
@Named("languagelist")
public class LanguageQueryDataservice extends DataServiceMarker {

    @Inject
    private LanguageModelBO languageBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        // No paging or filter values are taken from param, so the result depends only on what
        // query itself returns.
        return new ObjectWebDataservice(this.languageBO.query());
    }

}
