/*
 * Retrieves the list of services already deployed for the firm from the Cloud server. No request
 * parameters are read. The firm profile is posted with the given headers to a fixed path, and the
 * JSON reply becomes an ApplicationModel search result wrapped as one object.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.ApplicationModel;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.Map;

import javax.inject.Named;

/**
 * Data layer to collect all services that have been deployed.
 * It will lookup app list from Cloud instance and return results back 
 * to WebOS UI.
 */

@Named(value = "cloudpluginappmylist")
@XPortalDataService(roles = "$firm_deployer", description = "Application service")
@XPortalPageRequest(uri = "plugin/application/mylist", result = "json-xstream")
public class PluginMyApplicationDataservice extends PluginAbstractDataService {

    @Override
    protected WebDataService service(FirmProfileModel firm, String host, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException  {
        
        // Ensures exactly one slash between host and path, so both "cloud" and "cloud/" lead to
        // "cloud/deployment/firmservice".
        if (!host.endsWith("/")) {
            host+="/";
        }
        
        // retrieve deployed service list from Cloud server
        String serviceurl = host+"deployment/firmservice";
        
        logger.debug("Request to server: {}", serviceurl);
        String res = RestEasy3Util.postJson(serviceurl, headers, firm);
        logger.debug("Result: {}", res);
        // The converted search result is returned whole; paging is not applied here because no
        // page parameters are read.
        return new ObjectWebDataservice(SearchDTOUtil.convert(res, ApplicationModel.class));

    }
    
}
