/*
 * Returns, as a list, the image folders the resource business object finds for the caller's site
 * and one module. The module comes from the request parameters and falls back to the same fixed
 * default the other image services use.
 */
package com.inet.xportal.nosql.web.admservice;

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

/**
 * Resource image folder service
 */
@Named(value = "resimagefolder")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/resimages/folder", result = "json-xstream")
public class ResourceImageFolderDataservice extends DataServiceMarker {

    @Inject
    private ResourceImageBO resourceBO;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The third argument of getString is the value used when the module parameter is missing.
        return new ListWebDataservice(resourceBO.queryFolder(action.getSiteID(), XParamUtils.getString("module", params, "_##")));
    }
}
