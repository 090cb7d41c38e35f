/*
 * Lists the open APIs registered for the caller's application and organization, and hands that
 * list to OpenApiQueryAbstraction through queryApi.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.DataSSOpenApiBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.dss.dataservice.OpenApiQueryAbstraction;
import com.inet.xportal.nosql.web.model.DataSSOpenApi;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "subfirmopenapilist")
@XPortalDataService(description = "SubFirm service", roles = {"$sub_admin"})
@XPortalPageRequest(uri = "subfirm/openapi/list", result = "json-xstream", inherit = true, expose = 1)
public class SubFirmOpenApiDataservice extends OpenApiQueryAbstraction {

    @Inject
    private DataSSOpenApiBO openApiBO;

    @Override
    protected List<DataSSOpenApi> queryApi(AbstractBaseAction action, Map<String,Object> params) throws WebOSBOException {
        SearchDTO<DataSSOpenApi> searchDTO = this.openApiBO.query(action.getApplication(), action.getOrganId());
        // Items are returned only when total is positive; a null result or a zero total gives a
        // new empty list, so callers never get null.
        return (searchDTO != null && searchDTO.getTotal() > 0) ? searchDTO.getItems() : new ArrayList<DataSSOpenApi>() ;
    }
}
