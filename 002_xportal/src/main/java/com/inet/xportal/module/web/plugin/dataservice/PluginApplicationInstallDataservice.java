/*
 * Asks the Cloud server to install one application for the firm, or to uninstall it when the
 * remove flag is set. The application id from the "apps" parameter goes into the path, and the
 * firm profile is posted with the given headers. The JSON reply is converted into an
 * ApplicationModel search result for the UI.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.ApplicationModel;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Data layer for application installation wizard. It sends install or
 * uninstall requests to Cloud instance and returns results back to WebOS UI.
 */
@Named(value = "cloudpluginappinstall")
@XPortalDataService(roles = "$firm_deployer", description = "Application service")
@XPortalPageRequest(uri = "plugin/application/install", result = "json-xstream")
public class PluginApplicationInstallDataservice extends PluginAbstractDataService {

    @Override
    protected WebDataService service(FirmProfileModel firm, String host, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException  {
        
        String appUUID = XParamUtils.getString("apps", params);
        
        // A missing or empty id stops the request before anything is sent to the server.
        if (!StringUtils.hasLength(appUUID)) {
            // no application is given to install
            logger.error("Application is required");
            // The violation is recorded on the action before throwing, so the caller gets the
            // APPLICATION_MISSED code along with the failure.
            action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        
        logger.debug("Application {} is adding / removing.", appUUID);
       
        if (!host.endsWith("/")) {
            host+="/";
        }
        
        // Install is the default path, so apps "abc" yields host + "install/abc".
        String serviceurl = host+"install/"+appUUID;
        
        // The flag defaults to false when absent. When it is true the URL is replaced, so "abc"
        // becomes host + "uninstall/abc" and no install request is made.
        boolean remove = XParamUtils.getBoolean("remove", params, false);
        
        if (remove) {
            // application need to be removed
            serviceurl = host+"uninstall/"+appUUID;
        }
        
        logger.debug("Request to server: {}", serviceurl);
        String res = RestEasy3Util.postJson(serviceurl, headers, firm);
        logger.debug("Result: {}", res);
        return new ObjectWebDataservice(SearchDTOUtil.convert(res, ApplicationModel.class));
    }
    
}
