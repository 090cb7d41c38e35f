/*
 * Exposes the bridge registration check as a JSON data service: the inherited entry point loads
 * site and firm, and the override returns whatever camelUtilBO.registerVerify reports for that
 * firm.
 */
package com.inet.xportal.camel.dataservice;

import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Reached through camel/bridge/regverify, limited to the $bridge role, with the result rendered as
 * json-xstream.
 */
@Named("camelbridgeregverify")
@XPortalDataService(roles = {"$bridge"}, description = "Firm register")
@XPortalPageRequest(uri = "camel/bridge/regverify", result = "json-xstream")
public class BridgeRegVerifyDataservice extends BridgeBaseAbstraction {

    // The headers and param arguments are not used here. firm is never null because
    // loadFirmProfile throws first.
    @Override
    protected WebDataService service(SiteDataModel site, FirmProfileModel firm, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        return new ObjectWebDataservice(camelUtilBO.registerVerify(firm));
    }

}
