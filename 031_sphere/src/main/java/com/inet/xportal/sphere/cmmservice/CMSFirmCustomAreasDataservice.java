/*
 * Lists the firm's area rows for a theme, each enriched with its plugin package details,
 * optionally narrowed to one area given by the "area" request parameter. Building the rows is left
 * to the base class; this class only enriches and filters them.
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
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("cmsfirmcustomareas")
@XPortalDataService(roles = "$firm_user", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/custom/areas", inherit = true, result = "json-xstream")
public class CMSFirmCustomAreasDataservice extends CMSFirmCustomAbstract {

    @Override
    protected WebDataService service(CMSFirm firm, ServiceDTO dto, List<FirmAreaPluginDTO> areaPlugins, Map<String, String> customMapping, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // Package details are attached before filtering, so the filtered rows carry them too. With
        // a page in scope, only rows on that page's template get a package.
        areaPlugins = pluginDetail(areaPlugins, dto, action, parameters);
        String area = XParamUtils.getString("area", parameters);
        // The match on area name is exact and case-sensitive, and an area with no match yields an
        // empty list rather than the full one.
        if(StringUtils.hasLength(area)){
            List<FirmAreaPluginDTO>  data = new ArrayList<>();
            for(FirmAreaPluginDTO areaPlugin : areaPlugins){
                if(area.equals(areaPlugin.getAreaName())){
                    data.add(areaPlugin);
                }
            }
            return new ListWebDataservice(data);
        }
        return new ListWebDataservice(areaPlugins);
    }

}
