/*
 * Shared paged query flow for open-data content services. It loads metadata by the datasetId
 * parameter, asks the subclass hook which query to run, and wraps the result.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.bo.DataSSDatasetBO;
import com.inet.xportal.nosql.web.bo.DataSSMetaDataBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class OpenDataSSAbstraction extends DataServiceMarker {

    @Inject
    private DataSSMetaDataBO metaBO;

    @Inject
    private DataSSDatasetBO datasetBO;

    /**
     * Called once per request with the loaded metadata, before the query. True selects the regular
     * dataset query and false the masdata query, and the hook may set state on the way.
     */
    protected abstract boolean datassState(DataSSMetaData metadata);

    @Override
    protected final WebDataService service(final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        SearchDTO result = null;
        String datasetId = XParamUtils.getString("datasetId", params);
        if (StringUtils.hasLength(datasetId)) {
            DataSSMetaData md = metaBO.loadByCode(action.getOrganId(), datasetId);
            if (md != null) {
                if (datassState(md)) {
                    // Anonymous callers pass null roles instead of the action's roles. The dataset
                    // name, page offset and page size come from the request.
                    result = datasetBO.query(action.getOrganId(), action.isAuthenticated() ? action.getRoles() : null, datasetId,
                            XParamUtils.getString("datasetName", params), getPageOffset(params), getPageSize(params));
                } else {
                    result = datasetBO.masdata(action.getOrganId(), action.isAuthenticated() ? action.getRoles() : null, datasetId,
                            XParamUtils.getString("datasetName", params), getPageOffset(params), getPageSize(params));
                }
            }
        }
        // A missing datasetId, unknown metadata or a null query result each yield an empty
        // SearchDTO rather than an error.
        if (result == null) {
            result = new SearchDTO();
        }
        return new ObjectWebDataservice(result);
    }
}
