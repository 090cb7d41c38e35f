/*
 * Switches custom plugins on or off for areas across one page or every page of the firm's site,
 * for the request's theme and language. It then returns the area rows with updated visibility.
 * Each area to change is named as a request parameter whose boolean value is the new state.
 * Because customizable is overridden to return true, every page area or plugin row is eligible
 * here, not only those marked SphereTilesContext. The override also makes the customizable flag
 * true on every row the base class builds for this endpoint.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.sphere.data.FirmAreaPluginDTO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("cmsfirmcustomenable")
@XPortalDataService(roles = "$cms_design", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/custom/enable", inherit = true, transaction = true, result = "json-xstream")
public class CMSFirmCustomEnableDataservice extends CMSFirmCustomAbstract {

    @Override
    protected boolean customizable(String name, Map<String, String> mappingArea) {
        return true;
    }

    @Override
    protected WebDataService service(CMSFirm firm, ServiceDTO dto, List<FirmAreaPluginDTO> areaPlugins, Map<String, String> customMapping, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        List<String> areaNames = new ArrayList<>();
        List<String> pageIds = customScopeBuilder(areaNames, dto, areaPlugins, customMapping, action, parameters);
        // An empty page scope, such as a site with no pages, makes the call a no-op that returns
        // the rows unchanged.
        if (!CollectionUtils.isEmpty(pageIds)) {
            Map<String, String> indexIds = new HashMap<>();
            for (String area : areaNames) {
                String plugin = customMapping.get(area);
                // Areas absent from the request are left alone, and areas with no mapped plugin
                // name are skipped.
                if (parameters.containsKey(area) && StringUtils.hasLength(plugin)) {
                    // Index ids are cached per plugin, so areas sharing a plugin look its package
                    // up once.
                    if (!indexIds.containsKey(plugin)) {
                        indexIds.put(plugin, loadByIndex(plugin));
                    }
                    boolean enabled = XParamUtils.getBoolean(area, parameters, true);

                    // The same state is written for every page in scope under the
                    // SphereTilesContext context name. The index id passed is empty when the
                    // plugin has no package.
                    for (String pageId : pageIds) {
                        getPluginBO().pageEnabled(firm.getOwner(), //
                                firm.getPrefix(), //
                                dto.getApplication(), //
                                action.getMultilangual(), //
                                "SphereTilesContext", //
                                dto.getTheme(), //
                                area, //
                                pageId, //
                                indexIds.get(plugin), //
                                plugin, enabled);
                    }

                    // Mirrors the written state onto each response row for this area.
                    for (FirmAreaPluginDTO areaPlugin : areaPlugins) {
                        if (areaPlugin.getAreaName().equals(area)) {
                            areaPlugin.setAreaVisible(enabled);
                        }
                    }
                }
            }
        }

        return new ListWebDataservice(areaPlugins);
    }
}
