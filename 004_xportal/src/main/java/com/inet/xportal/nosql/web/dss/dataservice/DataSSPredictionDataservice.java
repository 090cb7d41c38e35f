/*
 * Runs a named prediction through the injected DataSSOpenAIBO and returns its result as the
 * response object.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.bo.DataSSOpenAIBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalOpenApi;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * openapi prediction data service
 *
 */
@Named("opendataprediction")
@XPortalDataService(roles = "$firm_dssdata", description = "Prediction service")
@XPortalOpenApi(path = "opendata/prediction/{name}", responseClzz = JSONObject.class)
@XPortalPageRequest(uri = "opendata/prediction", inherit = true, result = "json-xstream")
public class DataSSPredictionDataservice extends DataServiceMarker {

    @Inject
    private DataSSOpenAIBO predictBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // The name is read from the request parameters, which the open API route fills from its
        // {name} segment, and the whole parameter map is passed to the prediction as well.
        return new ObjectWebDataservice(predictBO.predict(XParamUtils.getString("name", params), params));
    }

}
