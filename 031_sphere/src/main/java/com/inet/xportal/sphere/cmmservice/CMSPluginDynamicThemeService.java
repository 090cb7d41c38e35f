/*
 * Lists the plugin areas defined for the request's theme, optionally narrowed by a type parameter,
 * as JSON objects. The area query uses only theme and type, not the firm. Each area bean is
 * serialized and marked active, and the list is returned with the query's total.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPluginAreaBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.dataservice.CMSFirmThemeAbstract;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPluginArea;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("cmsplugindynamictheme")
@XPortalDataService(roles = { "$cms_design" }, description = "CMS Dynamic service")
@XPortalPageRequest(transaction = true, inherit = true, result = "json-xstream", uri = "cms/plugindynamic/theme")
public class CMSPluginDynamicThemeService extends CMSFirmThemeAbstract {

    @Inject
    private CMSPluginAreaBO areaBO;

    @Override
    protected WebDataService service(
        final CMSFirm firm,
        final ServiceDTO uriDTO,
        final AbstractBaseAction action,
        final Map<String, Object> reqParams) throws WebOSBOException {
        // The type defaults to an empty string when the parameter is absent.
        SearchDTO areas = areaBO.query(uriDTO.getTheme(), XParamUtils.getString("type", reqParams, ""));
        final List<JSONObject> output = new ArrayList<JSONObject>();
        if (areas != null && areas.getTotal() > 0) {
            for (final CMSPluginArea area : (List<CMSPluginArea>) areas.getItems()) {
                // Each area bean is serialized to a JSON object through its bean properties.
                final JSONObject json = JSONObject.fromObject(area);
                // Every listed area is flagged active, whatever the stored state.
                json.put("active", true);
                output.add(json);
            }
        }

        // The total is the query's total rather than the output size, and zero when the query
        // returned nothing.
        return new ObjectWebDataservice(new SearchDTO(output, areas == null ? 0 : areas.getTotal()));
    }

}
