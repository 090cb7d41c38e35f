/*
 * Loads a single calendar element through the inherited loadElement and returns it as a JSON
 * object.
 */
package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named( "calbuilderelementload" )
@XPortalDataService(
        roles = { "$community" },
        description = "CalDepartment service" )
@XPortalPageRequest(
        uri = "calbuilder/element/load",
        inherit = true,
        result = "json-xstream" )
public class CalElementLoadDataservice extends CalElementAbstraction {

    // The inherited loadVerify hook is answered from the request: it is off unless the "verify"
    // parameter is sent as true, and false is the default when the parameter is absent.
    @Override
    protected boolean loadVerify( AbstractBaseAction base, Map<String, Object> params ) {
        return XParamUtils.getBoolean( "verify", params, false );
    }

    @Override
    protected WebDataService biz( SiteDataModel siteDataModel, SubFirmProfile firmProfile, AbstractBaseAction base, Map<String, Object> params )
            throws WebOSBOException {
        // loadElement reads the firm profile, action and parameters itself, so this method adds no
        // validation of its own.
        return new ObjectWebDataservice( loadElement( firmProfile, base, params ) );
    }
}
