/*
 * Lists the dynamic records of one plugin in the firm's theme as JSON content for the request
 * language. Records are queried by firm prefix, theme and plugin name, then reduced by a
 * page-scoped de-duplication. Each record left is turned into content and appended to the output,
 * which is returned with its own size as the total.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSPluginDynamicBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.dataservice.CMSFirmThemeAbstract;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPluginDynamic;
import com.inet.xportal.sphere.utils.CMSDynamicUtil;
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

@Named("cmsplugindynamicsearch")
@XPortalDataService(roles = { "$cms_design" }, description = "CMS Dynamic service")
@XPortalPageRequest(inherit = true, result = "json-xstream", uri = "cms/plugindynamic/search")
public class CMSPluginDynamicSearchService extends CMSFirmThemeAbstract {

    @Inject
    private CMSPluginDynamicBO dynamicBO;

    @Override
    protected WebDataService service(
        final CMSFirm firm,
        final ServiceDTO uriDTO,
        final AbstractBaseAction action,
        final Map<String, Object> reqParams) throws WebOSBOException {
        // The plugin name defaults to an empty string when the parameter is absent.
        final SearchDTO dynamics = dynamicBO.query(firm.getPrefix(), uriDTO.getTheme(), XParamUtils.getString("plugin", reqParams, ""));
        final List<JSONObject> output = new ArrayList<JSONObject>();
        if (dynamics != null && dynamics.getTotal() > 0) {
            // The page scope is resolved only when there are results, and it decides which
            // duplicate records remain.
            final String pageURI = pageIDScope(uriDTO, action, reqParams);
            for (final CMSPluginDynamic entry : (Iterable<CMSPluginDynamic>) (Iterable) CMSDynamicUtil.eliminatedDuplication(dynamics.getItems(), pageURI)) {
                // The content builder appends JSON for the entry to the output, using the action's
                // current language.
                CMSDynamicUtil.contentBuilder(output, entry, action.getMultilangual());
            }
        }
        // The total is the output size after de-duplication, not the query total.
        return new ObjectWebDataservice(new SearchDTO(output, output.size()));
    }

}
