/*
 * Lists the module profiles deployed for the current site. The profile handler's query returns a
 * map from module key to a string array. The third element of each array is parsed from JSON into
 * a ProfileDTO. Entries whose array is null, has fewer than three elements or has an empty third
 * element are skipped. A null or empty map yields an empty list.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ProfileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("moduleprofilelist")
@XPortalDataService(roles = "$firm_admin", description = "Module list service")
@XPortalPageRequest(uri = "system/module/list", inherit = true, result = "json-xstream")
public class ModuleDataservice  extends DataServiceMarker {
    private static final Logger LOG = LoggerFactory.getLogger(ModuleDataservice.class);
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {


        ProfileDTO dto;
        DeployHandler deployHandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getProfileHandler();
        LOG.debug("Get all modules..");
        List<ProfileDTO> datas = new ArrayList<ProfileDTO>();

        // The trailing false is passed through to the handler unchanged.
        Map<String, String[]> map = deployHandler.query(action.getServletContext(), action.getSiteID(), action.getSitePrefix(), false);
        if (map != null && map.size() > 0) {
            String[] ss;
            for (String key : map.keySet()) {
                LOG.debug(String.format("Process module %s ...", key));
                ss = map.get(key);
                // The length check guards index 2 before the JSON text there is read.
                if (ss != null && ss.length > 2 && StringUtils.hasLength(ss[2])) {
                    // The parsed object is added without further checks.
                    dto = JSONUtils.toObject(ss[2], ProfileDTO.class);
                    datas.add(dto);
                }
            }
        }

        // Order follows the map's key iteration order.
        return new ListWebDataservice<ProfileDTO>(datas);
    }
}
