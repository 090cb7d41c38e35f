/*
 * Answers the cmsdesign/package/areas request for designers with the package area mapping list
 * from the package business object, returned as a JSON list.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsdesignpackageareas")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/package/areas", result = "json-xstream")
public class CMSPluginAreasDataservice extends DataServiceMarker {

    @Inject
    private CMSPackageBO packageBO;

    /**
     * Parameters and action are not read; the output is exactly what areaMapList returns.
     */
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        return new ListWebDataservice(packageBO.areaMapList());
    }
}
