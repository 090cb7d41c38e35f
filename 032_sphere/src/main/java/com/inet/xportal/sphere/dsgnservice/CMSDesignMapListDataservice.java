/*
 * A read-only data service at "cmsdesign/plugin/maplist", restricted to the designer role, returns
 * the package BO's default area map. It is the same object the area-map service returns after
 * saving.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsdesignpluginmaplist")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/maplist", result = "json-xstream")
public class CMSDesignMapListDataservice extends DataServiceMarker {

    @Inject
    private CMSPackageBO packageBO;

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.action.DataServiceMarker#service(com.inet.xportal.action.AbstractBaseAction,
     * java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // The request parameters are not read, and the request declares no transaction because the
        // call only reads.
        return new ObjectWebDataservice(packageBO.queryDefArea());
    }
}
