/*
 * Lists calendar elements through the inherited query, using the firm profile, the action and the
 * request parameters, and wraps the outcome for a JSON response.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Registered under the calbuilder/element/list route for the community role, without the
 * transaction flag that the writing services set.
 */
@Named( "calbuilderelementlist" )
@XPortalDataService(
        roles = { "$community" },
        description = "CalBuilder service" )
@XPortalPageRequest(
        uri = "calbuilder/element/list",
        inherit = true,
        result = "json-xstream" )
public class CalElementListDataservice extends CalElementAbstraction {

    @Override
    protected WebDataService biz( SiteDataModel siteDataModel, SubFirmProfile firmProfile, AbstractBaseAction base, Map<String, Object> params )
            throws WebOSBOException {
        SearchDTO result = query( firmProfile, base, params );
        // A null from query becomes an empty SearchDTO, so the caller receives an object rather
        // than null even when nothing matches.
        if( result == null )
            result = new SearchDTO();
        return new ObjectWebDataservice( result );
    }
}
