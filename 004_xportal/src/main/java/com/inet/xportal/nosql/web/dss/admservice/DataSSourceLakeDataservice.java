/*
 * Returns the lake listing from lakeBO as a JSON object. Neither the action nor the request
 * parameters are read, so every call runs the same query.
 */
package com.inet.xportal.nosql.web.dss.admservice;

import com.inet.xportal.nosql.web.bo.DataSSLakeBO;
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
 * {@link DataSSourceLakeDataservice} Data Service
 */
@Named("opendatalake")
@XPortalDataService(roles = "$subfirm_dss", description = "OpenLake service")
@XPortalPageRequest(uri = "opendatass/lake", inherit = true, result = "json-xstream")
public class DataSSourceLakeDataservice extends DataServiceMarker {

    /**
     * Source of the lake listing and the only collaborator of this service.
     */
    @Inject
    private DataSSLakeBO lakeBO;

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     *      java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // query takes no arguments, so no paging or organisation filter is applied here.
        SearchDTO data = lakeBO.query();
        // A null result is replaced by an empty SearchDTO, so the response always carries an
        // object.
        return new ObjectWebDataservice(data != null ? data : new SearchDTO<>());
    }

}
