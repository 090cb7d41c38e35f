/*
 * Lists the role entries that an ACL is mapped to, for firm administrators, as a read request
 * without a transaction or system logging. The stored ACL supplies the mapping keys, and each key
 * is resolved against the in-memory ACL cache held by AclManager. The response therefore holds
 * cached items rather than database records.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.NoSQLConstant;
import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * The dataService is using for loading the role mapping of an ACL
 */
@Named("aclroleview")
@XPortalDataService(roles=NoSQLConstant.ROLE_ADMIN,description = "ACL role service")
@XPortalPageRequest(uri="system/acl/view", result="json-xstream")
public class ACLViewDataservice extends DataServiceMarker{    
    @Inject
    private FirmACLBO aclBO;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> context) throws WebOSBOException{
        // A raw list so cached items of any type can be collected; it is returned empty, never
        // null, when nothing resolves.
        final List dtos = new ArrayList();
        
        // The acl parameter is not validated here; a null or empty id is passed straight to load.
        final String acl= XParamUtils.getString("acl", context);
        // An empty cache skips the database read entirely, since no key could resolve.
        if( AclManager.INSTANCE.acls().cacheSize() >0){            
            final FirmACLModel model = aclBO.load(action.getFirmPrefix(), action.getSitePrefix(), acl);
            if( model != null && !CollectionUtils.isEmpty(model.getMaps())){
                for( String maps: model.getMaps()){
                    // Keys missing from the cache are dropped without notice; output follows the
                    // stored order of maps, and a key listed twice yields its item twice.
                    if( AclManager.INSTANCE.acls().contains(maps)){
                        dtos.add(AclManager.INSTANCE.acls().getItem(maps));
                    }
                }
            }
        }        
        return new ListWebDataservice(dtos);
    }

    
}
