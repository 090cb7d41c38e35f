/*
 * Fetches one page of applications from the Cloud server for the firm and hands it back to the UI
 * as a single object result. The page number and size are taken from the request parameters and
 * placed in the path. The firm profile is posted with the given headers, and the JSON reply is
 * converted into a search result of ApplicationModel entries.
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
 * Data layer of application list retrieving. It will lookup app list
 * from Cloud instance and return results back to WebOS UI.
 */

@Named(value = "cloudpluginapplist")
@XPortalDataService(roles = "$firm_deployer", description = "Application service")
@XPortalPageRequest(uri = "plugin/application/list", result = "json-xstream")
public class PluginApplicationDataservice extends PluginAbstractDataService {

    @Override
    protected WebDataService service(FirmProfileModel firm, String host, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException  {
        // Both values are read through helpers of the base class and go into the path unchanged.
        int page = getPageNumber(params);
        int pagesize = getPageSize(params);
        
        // Adds the separator only when it is missing, so host "cloud" or "cloud/" with page 2 and
        // size 20 both give "cloud/deployment/application/2/20".
        if (!host.endsWith("/")) {
            host+="/";
        }
        
        // retrieve application and plugin list from Cloud server
        String serviceurl = host+"deployment/application/"+page+"/"+pagesize;
        
        logger.debug("Request to server: {}", serviceurl);
        String res = RestEasy3Util.postJson(serviceurl, headers, firm);
        logger.debug("Result: {}", res);
        return new ObjectWebDataservice(SearchDTOUtil.convert(res, ApplicationModel.class));
    }
    
}
