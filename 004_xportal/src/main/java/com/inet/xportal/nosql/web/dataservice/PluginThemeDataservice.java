/*
 * Returns the plugin list for the module named in the request as a search result. A null result
 * from the business object is replaced with an empty SearchDTO, so the client gets an empty result
 * object rather than no result.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.PluginThemeBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("pluginthemelist")
@XPortalDataService(description="Plugin service")
@XPortalPageRequest(uri = "system/plugin/list", inherit=true, result="json-xstream")
public class PluginThemeDataservice extends DataServiceMarker{

    @Inject
    private PluginThemeBO pluginBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {
        
        // The module parameter goes to the query unchecked and may be null when the request omits
        // it.
        SearchDTO<PluginThemeModel> res = pluginBO.queryByModule(XParamUtils.getString("module", parameter));
        
        if(res == null) {
            res = new SearchDTO<PluginThemeModel>();
        }
        
        return new ObjectWebDataservice(res);
    }
}
