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

    /**
     * Lists every ACL entry as a key and label pair. An empty cache gives an empty list, not null.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        List<AclDTO> collection = new ArrayList<>();
        if (AclManager.INSTANCE.acls().cacheSize() > 0) {
            for (String key : AclManager.INSTANCE.acls().getKeys()) {
                String acl = AclManager.INSTANCE.acls().getItem(key);
                // An entry with an empty or null value falls back to its key, so no label is empty
                // unless the key is.
                if (!StringUtils.hasLength(acl))
                    acl = key;
                collection.add(new AclDTO(key, acl));
            }
        }
        return new ListWebDataservice<AclDTO>(collection);
    }
}
