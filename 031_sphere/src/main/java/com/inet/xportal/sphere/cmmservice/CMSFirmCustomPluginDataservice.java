/*
 * Lists the published plugin packages a firm may place in an area. The firm's plugin assets for
 * the application and theme, filtered by the optional "area" parameter, are resolved into
 * published packages. The response is always a SearchDTO, empty when the firm holds no matching
 * assets.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.module.web.model.PluginAsset;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.data.FirmAreaPluginDTO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("cmsfirmcustomplugins")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/custom/plugins", inherit = true, result = "json-xstream")
public class CMSFirmCustomPluginDataservice extends CMSFirmCustomAbstract {

    @Override
    protected WebDataService service(CMSFirm firm, ServiceDTO dto, List<FirmAreaPluginDTO> areaPlugins, Map<String, String> customMapping, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // A missing area parameter is passed as an empty string.
        List<String> pluginAssets = getAssetBO().query(firm.getOwner(), dto.getApplication(), dto.getTheme(), //
                XParamUtils.getString("area", parameters, ""));
        SearchDTO searchDTO = null;
        if (!CollectionUtils.isEmpty(pluginAssets)) {
            searchDTO = packageBO.publishedPluginIds(pluginAssets);
        }
        // Falls back to an empty result both when no assets were found and when the package query
        // returns null.
        if (searchDTO == null) {
            searchDTO = new SearchDTO();
        }
        return new ObjectWebDataservice(searchDTO);
    }
}
