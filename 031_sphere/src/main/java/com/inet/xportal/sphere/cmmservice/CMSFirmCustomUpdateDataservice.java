/*
 * Assigns a chosen plugin to customizable areas across the pages in scope, for one firm,
 * application and theme. Each area to change is a request parameter whose value is a plugin name.
 * The plugin's package index id is resolved, the firm's available asset for that index is loaded,
 * and a custom page entry is added for each page in scope. Areas whose plugin has no package or no
 * available asset are skipped without error.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.module.web.model.PluginAsset;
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

@Named("cmsfirmcustomupdate")
@XPortalDataService(roles = "$cms_design", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/custom/update", inherit = true, transaction = true, result = "json-xstream")
public class CMSFirmCustomUpdateDataservice extends CMSFirmCustomAbstract {

    @Override
    protected WebDataService service(CMSFirm firm, ServiceDTO dto, //
            List<FirmAreaPluginDTO> areaPlugins, Map<String, String> customMapping, //
            AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        List<String> areaNames = new ArrayList<>();
        // areaNames receives only customizable areas, those with template state
        // SphereTilesContext, so parameters naming other areas have no effect.
        List<String> pageIds = customScopeBuilder(areaNames, dto, areaPlugins, customMapping, action, parameters);
        if (!CollectionUtils.isEmpty(pageIds)) {
            // Index ids are cached per plugin name, so each package is looked up once per request.
            Map<String, String> indexIds = new HashMap<>();
            for (String area : areaNames) {
                String plugin = XParamUtils.getString(area, parameters);
                logger.debug("Load {} area with plugin {}", area, plugin);
                if (StringUtils.hasLength(plugin)) {
                    if (!indexIds.containsKey(plugin)) {
                        indexIds.put(plugin, loadByIndex(plugin));
                    }
                    // An empty index id means no package has that name, so nothing is added for
                    // this area.
                    if (StringUtils.hasLength(indexIds.get(plugin))) {
                        PluginAsset pluginAsset = getAssetBO().availableByPlugin(firm.getOwner(), //
                                dto.getApplication(), indexIds.get(plugin));
                        logger.debug("PluginAsset {} is loaded by {}", pluginAsset, indexIds.get(plugin));
                        // A null asset means the firm has no available asset for that plugin in
                        // this application, and the area is skipped.
                        if (pluginAsset != null) {
                            // The same asset is written to every page in scope; for example, with
                            // two pages and one area, addCustomPage runs twice.
                            for (String pageId : pageIds) {
                                addCustomPage(firm.getOwner(), //
                                        firm.getPrefix(), //
                                        "SphereTilesContext", //
                                        dto.getApplication(), //
                                        dto.getTheme(), //
                                        area, //
                                        pageId, //
                                        pluginAsset);
                            }
                        }
                    }
                }
            }
        }
        // The returned rows were built before the update and do not reflect the new assignments.
        return new ListWebDataservice(areaPlugins);
    }
    

}
