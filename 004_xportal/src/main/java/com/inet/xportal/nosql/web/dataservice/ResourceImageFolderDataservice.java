/*
 * Lists what ResourceImageBO.queryFolder returns for one module of the current site, wrapped
 * unchanged as a list response.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("resimagefolder")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/resimages/folder", result = "json-xstream")
public class ResourceImageFolderDataservice extends DataServiceMarker {

    @Inject
    private ResourceImageBO resourceBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        // The third argument _## is the fallback module, the same key the create and list services
        // assign to an empty module.
        String module = XParamUtils.getString("module", params, "_##");

        return new ListWebDataservice(resourceBO.queryFolder(action.getSiteID(), module));
    }
}
