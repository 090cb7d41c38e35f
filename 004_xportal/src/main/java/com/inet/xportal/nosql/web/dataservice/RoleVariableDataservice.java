/*
 * Lists every ACL entry held in the AclManager cache and returns them to users in the $firm_user
 * role. roleVariable builds the search result, and service returns only its items as a list, so
 * the client receives a bare list even when the cache is empty.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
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
import java.util.Set;

import javax.inject.Named;

@Named("rolevariable")
@XPortalDataService(roles="$firm_user", description="Role service")
@XPortalPageRequest(uri = "system/role/variable", inherit=true, result="json-xstream")
public class RoleVariableDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameter) throws WebOSBOException {

        SearchDTO<AclDTO> res = roleVariable();
        
        if(res != null) {
            // Only the items are passed on; any total held by the search result is dropped.
            return new ListWebDataservice(res.getItems());
        }else {
            return new ListWebDataservice(new ArrayList<AclDTO>());
        }
    }
    
    @ExposeAnnotation
    public SearchDTO<AclDTO> roleVariable(){
        List<AclDTO> list = new ArrayList<AclDTO>();
        // An empty cache skips key iteration and yields an empty result rather than null.
        if(AclManager.INSTANCE.acls().cacheSize() > 0) {
            // getKeys returns an untyped set, so it is cast through the raw Set type to iterate
            // the keys as strings; each key is then looked up again to get its AclDTO.
            for(String k : (Set<String>) (Set) AclManager.INSTANCE.acls().getKeys()) {
                list.add(AclManager.INSTANCE.acls().getItem(k));
            }
        }
        return new SearchDTO<AclDTO>(list);
    }
}
