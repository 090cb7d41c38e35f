/*
 * Lists the ACL entries held in AclManager's cache for administrators. Each cached AclDTO is
 * returned unfiltered, in key order, inside a ListWebDataservice.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.data.AclDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Roles Of xPortal
 * 
 */
@Named("rolevariable")
@XPortalDataService(roles = "$firm_admin", description = "Role service")
@XPortalPageRequest(uri = "system/role/variable", result = "json-xstream")
public class RoleVariableDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The list is created before the size check, so an empty cache produces an empty list
        // rather than null, unlike RegisteredDataservice.
        List<AclDTO> collection = new ArrayList<>();
        // When nothing is cached, the key walk is skipped and the empty list from above is
        // returned.
        if (AclManager.INSTANCE.acls().cacheSize() > 0) {
            for (String key : AclManager.INSTANCE.acls().getKeys()) {
                // The cache holds the AclDTO itself; its label falls back to its role, so no label
                // is empty unless the role is.
                collection.add(AclManager.INSTANCE.acls().getItem(key));
            }
        }
        // The result does not depend on the caller's site or on any request parameter.
        return new ListWebDataservice<AclDTO>(collection);
    }
}
