/*
 * Creates a firm ACL record from a request for firm administrators, inside a transaction and with
 * system logging. service binds a FirmACLModel from the action. It optionally replaces the model's
 * role mappings with the comma-separated mapto parameter, stamps the caller's firm, stores the
 * record through FirmACLBO and returns it with its new uuid. systemLogBuilder serializes a
 * non-null result as JSON for the system log.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.NoSQLConstant;
import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Define the create ACL of basic dataservice
 */
@Named("aclrolecreate")
@XPortalDataService(roles=NoSQLConstant.ROLE_ADMIN, systemLog = true, description = "ACL role service")
@XPortalPageRequest(uri="system/acl/create", transaction=true, result="json-xstream")
public class ACLCreateDataservice extends DataServiceMarker{
    /**
     * Injected by the container; it performs the actual insert.
     */
    @Inject
    private FirmACLBO aclBO;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> context) throws WebOSBOException{
        final FirmACLModel acl= action.getModel(FirmACLModel.class);
        final String mapTo   = XParamUtils.getString("mapto", context);
        // Without mapto the maps bound from the request are kept; with it they are replaced.
        // Entries are split on commas only and not trimmed, so "a, b," gives "a" and " b", because
        // String.split drops the trailing empty piece.
        if( StringUtils.hasLength(mapTo)){            
            acl.setMaps(new ArrayList<String>());
            for( String url: mapTo.split(",")){
                acl.getMaps().add(url);
            }
        }        
        // The firm comes from the action and overwrites any firmContext bound from the request
        // body.
        acl.setFirmContext(action.getFirmPrefix());
        // add returns the new id, which is stored on the model so both the response and the log
        // entry show it.
        acl.setUuid(aclBO.add(acl));
        return new ObjectWebDataservice(acl);
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#systemLogBuilder(java.lang.Object)
     */
    @Override
    protected net.sf.json.JSONObject systemLogBuilder(Object object){
        // Non-null results are serialized with json-lib; null falls back to the parent's log
        // entry.
        return object != null? JSONObject.fromObject(object): super.systemLogBuilder(object);
    }    
}
