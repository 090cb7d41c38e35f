/*
 * Lists the open API definitions linked to one metadata record for the openmeta/queryapi route,
 * feeding them into the swagger building of OpenApiQueryAbstraction.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.bo.DataSSOpenApiBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DataSSOpenApi;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * openmeta openapi query service
 *
 */
@Named("openmetaqueryapi")
@XPortalDataService(description = "OpenMeta service")
@XPortalPageRequest(uri = "openmeta/queryapi", inherit = true, result = "json-xstream")
public class OpenMetaApiDataservice extends OpenApiQueryAbstraction {

    @Inject
    private DataSSOpenApiBO openApiBO;

    /**
     * No classes are supplied for scanning; a fresh empty list is returned on each call.
     */
    @Override
    protected List<Class<?>> scanner() {
        return new ArrayList<>();
    }

    @Override
    protected List<DataSSOpenApi> queryApi(final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // The metaID parameter selects the metadata record whose stored API entries are described,
        // scoped to the caller's organ.
        String metaID = XParamUtils.getString("metaID", params);
        if (StringUtils.hasLength(metaID)) {
            SearchDTO<DataSSOpenApi> dto = openApiBO.queryByMetaID(action.getOrganId(), metaID);
            // A missing metaID, a null result or a zero total each give an empty list, so these
            // cases never raise an error.
            return dto != null && dto.getTotal() > 0 ? dto.getItems() : new ArrayList<DataSSOpenApi>();
        }
        return new ArrayList<DataSSOpenApi>();
    }
}
