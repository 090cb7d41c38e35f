/*
 * Serves paged mass-data content for the opendata/mascontent route through the shared flow of
 * OpenDataSSAbstraction.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalOpenApi;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * OpenData mass data content query
 *
 */
@Named("opendatamascontent")
@XPortalDataService(description = "OpenData service")
@XPortalOpenApi(path = "opendata/mascontent/{datasetId}/{datasetName}", responseClzz = JSONObject.class)
@XPortalPageRequest(uri = "opendata/mascontent", inherit = true, result = "json-xstream")
public class OpenDataMassContentDataservice extends OpenDataSSAbstraction {

    @Override
    protected boolean datassState(DataSSMetaData metadata) {
        // Always false, so the base class calls the masdata query instead of the regular dataset
        // query, and no state is set.
        return false;
    }

}
