/*
 * Serves paged dataset content for the opendata/content route, using the shared query flow of
 * OpenDataSSAbstraction.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.bo.MagicContextBO;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalOpenApi;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * @dssdata content details query
 *
 */
@Named("opendatacontent")
@XPortalDataService(description = "OpenData service")
@XPortalOpenApi(path = "opendata/content/{datasetId}/{datasetName}", responseClzz = JSONObject.class)
@XPortalPageRequest(uri = "opendata/content", inherit = true, result = "json-xstream")
public class OpenDataContentDataservice extends OpenDataSSAbstraction {

    @Inject
    private MagicContextBO stateBO;

    @Override
    protected boolean datassState(DataSSMetaData metadata) {
        // Stores the metadata's lake as the current state before the query. Returning true makes
        // the base class run the regular dataset query rather than the masdata one.
        stateBO.setState(metadata.getLake());
        return true;
    }

}
