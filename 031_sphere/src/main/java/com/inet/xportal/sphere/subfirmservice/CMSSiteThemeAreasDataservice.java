/*
 * Returns as JSON the plugin areas of the theme that the inherited getTheme resolves for the
 * current firm. The result can be narrowed by an optional "type" request parameter.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.sphere.bo.CMSPluginAreaBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * CMS Firm service - Load theme areas service
 * 
 *
 */
@Named("cmsdesignthemeareas")
@XPortalDataService(description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/themeareas", inherit = true, result = "json-xstream")
public class CMSSiteThemeAreasDataservice extends CMSFirmAbstraction {

    /**
     * Plugin area business object, injected by the container, that answers the theme area queries.
     */
    @Inject
    private CMSPluginAreaBO areaBO;

    @Override
    protected WebDataService service(CMSFirm firm,
                                      String owner,
                                      AbstractBaseAction action,
                                      Map<String, Object> metaData)
                                                                   throws WebOSBOException {

        // The query takes the theme from getTheme(firm) and the raw "type" value, which may be
        // absent. The business object's result is returned as is.
        return new ObjectWebDataservice(areaBO.query(getTheme(firm), XParamUtils.getString("type", metaData)));
    }

}
