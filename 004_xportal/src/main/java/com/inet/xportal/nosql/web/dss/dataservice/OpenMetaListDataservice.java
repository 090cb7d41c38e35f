/*
 * Returns a paged list of metadata records for the openmeta/list route, filtered by the category
 * and value parameters.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.bo.DataSSMetaDataBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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

/**
 * @dssdata metadata list query
 *
 */
@Named("openmetalist")
@XPortalDataService(description = "OpenMeta service")
@XPortalPageRequest(uri = "openmeta/list", inherit = true, result = "json-xstream")
public class OpenMetaListDataservice extends DataServiceMarker {

    @Inject
    private DataSSMetaDataBO metaBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // Both filters are passed as read from the request, possibly empty, together with the page
        // offset and size derived from the parameters.
        SearchDTO result = metaBO.query(action.getOrganId(), XParamUtils.getString("category", params), XParamUtils.getString("value", params),
                getPageOffset(params), getPageSize(params));
        // A null query result is replaced by an empty SearchDTO, so the response always has a
        // body.
        if (result == null) {
            result = new SearchDTO();
        }

        return new ObjectWebDataservice(result);
    }

}
