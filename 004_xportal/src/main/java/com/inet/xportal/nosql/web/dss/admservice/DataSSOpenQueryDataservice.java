/*
 * Pages through the stored query statements of the caller's organisation and returns the page as a
 * JSON object.
 */
package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.nosql.web.bo.DataSSStatementBO;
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

/**
 * {@link DataSSOpenQueryDataservice} Data Service
 */
@Named("opendatassquerylist")
@XPortalDataService(roles = "$subfirm_dss", description = "OpenQuery service")
@XPortalPageRequest(uri = "opendatass/querylist", inherit = true, result = "json-xstream")
public class DataSSOpenQueryDataservice extends DataServiceMarker {

    /**
     * Statement store that runs the paged lookup by organisation.
     */
    @Inject
    private DataSSStatementBO sttmBO;

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     *      java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Page offset and page number are read from the request by the inherited helpers and
        // passed straight to the statement query.
        SearchDTO search = sttmBO.query(action.getOrganId(), getPageOffset(params), getPageNumber(params));
        // A null search result is replaced by an empty SearchDTO, so the response always carries
        // an object.
        return new ObjectWebDataservice(search != null ? search : new SearchDTO<>());
    }

}
