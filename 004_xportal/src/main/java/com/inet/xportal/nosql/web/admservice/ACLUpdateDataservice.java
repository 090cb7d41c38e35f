/*
 * Maps an existing ACL to a list of roles for firm administrators, in a transaction with system
 * logging. Both the acl id and the comma-separated mapto list are required request parameters.
 * They are checked in that order, and each failure adds its own violation code and throws
 * WebOSBOException. The list goes to FirmACLBO.mapRole with the caller's firm and site prefixes.
 * The updated model, or an empty one, is returned and serialized to JSON for the system log.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.NoSQLConstant;
import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update the map role of access control list information by the specified ACL
 */
@Named("aclroleupdate")
@XPortalDataService(roles=NoSQLConstant.ROLE_ADMIN, systemLog = true, description = "ACL role service")
@XPortalPageRequest(uri="system/acl/update", transaction=true, result="json-xstream")
public class ACLUpdateDataservice  extends DataServiceMarker{
    /**
     * Records which parameter was missing when a request is rejected.
     */
    private final static Logger logger = LoggerFactory.getLogger(ACLUpdateDataservice.class);
    @Inject
    private FirmACLBO aclBO;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> context) throws WebOSBOException{
        String acl = XParamUtils.getString("acl", context);
        // Checked first, so a request missing both parameters reports only ACL_MISSED.
        if( !StringUtils.hasLength(acl)){
            logger.error("ACL ID from paramater [acl] is required");
            action.getViolation().add(new ViolationDTO("ACL_ID", "ACL_ID", 1, "ACL_MISSED"));            
            throw new WebOSBOException("Bad request!");
        }
        String role = XParamUtils.getString("mapto", context);
        // Only a null or empty string is rejected; "mapto=," passes this check and, since
        // String.split drops trailing empty pieces, reaches mapRole as an empty list.
        if( !StringUtils.hasLength(role)){
            logger.error("The paramater [mapto] is required");
            action.getViolation().add(new ViolationDTO("ROLE_ID", "ROLE_ID", 1, "ROLE_MISSED"));            
            throw new WebOSBOException("Bad request!");
        }
        // Roles are split on commas without trimming, so "r1,r2" becomes ["r1", "r2"] while "r1,
        // r2" keeps the leading space on the second entry.
        FirmACLModel model = aclBO.mapRole(action.getFirmPrefix(), action.getSitePrefix(), acl, CollectionUtils.asList(role.split(",")));
        // handle the return value
        if( model == null){
            //initialize it if it is null
            model= new FirmACLModel();
        }
        // The model is wrapped as a single object for the json-xstream result type declared on the
        // class.
        return new ObjectWebDataservice(model);
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#systemLogBuilder(java.lang.Object)
     */
    @Override
    protected net.sf.json.JSONObject systemLogBuilder(Object object){
        // Serializes the returned model for the system log; a null object falls back to the
        // parent's builder.
        return object != null? JSONObject.fromObject(object): super.systemLogBuilder(object);
    }    
}
