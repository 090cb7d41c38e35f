/*
 * Gathers the property definitions of every dynamic record of one plugin in the firm's theme into
 * a single map. Records come from a property query keyed by firm prefix, theme and the plugin
 * request parameter, and each record's plugin keys are passed to the property builder, which adds
 * to the shared map. The map is returned as the response, and is empty when nothing matches.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPluginDynamicBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.dataservice.CMSFirmThemeAbstract;
import com.inet.xportal.sphere.dataservice.DynamicAssetService;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPluginDynamic;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cmsplugindynproperty")
@XPortalDataService(roles = { "$cms_design" }, description = "Dynamic Property service")
@XPortalPageRequest(inherit = true, result = "json-xstream", uri = "cms/plugindyn/property")
public class CMSPluginDynamicPropertyService extends CMSFirmThemeAbstract {

    @Inject
    private CMSPluginDynamicBO dynamicBO;

    @Override
    protected WebDataService service(
        final CMSFirm firm,
        final ServiceDTO uriDTO,
        final AbstractBaseAction action,
        final Map<String, Object> reqParams) throws WebOSBOException {
        // One map collects the output of every record, so all records' properties end up in the
        // same result.
        final Map properties = new HashMap();
        final SearchDTO dynamics = dynamicBO.dynPropQuery(firm.getPrefix(), uriDTO.getTheme(), XParamUtils.getString("plugin", reqParams));
        // A null result or a zero total skips the loop and returns the empty map.
        if (dynamics != null && dynamics.getTotal() > 0) {
            for (final CMSPluginDynamic dynamic : (List<CMSPluginDynamic>) dynamics.getItems()) {
                DynamicAssetService.propertyBuilder(dynamic.getPluginKeys(), properties);
            }
        }

        return new ObjectWebDataservice(properties);
    }

}
