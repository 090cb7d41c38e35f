/*
 * Deletes one ACL within the caller's firm and site, for firm administrators, in a transaction
 * with system logging. The acl request parameter names the record; when it is missing, the request
 * is rejected with a violation entry and a WebOSBOException before FirmACLBO is called. The
 * deleted model is returned, or an empty FirmACLModel when the business object returns null, and
 * systemLogBuilder turns that result into JSON for the system log.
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

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The basic dataservice is using for delete ACL by ACL role
 */
@Named("aclroledelete")
@XPortalDataService(roles=NoSQLConstant.ROLE_ADMIN, systemLog = true, description = "ACL role service")
@XPortalPageRequest(uri="system/acl/delete", transaction=true, result="json-xstream")
public class ACLDeleteDataservice  extends DataServiceMarker{
    /**
     * Used only to log the rejected request when the acl parameter is missing.
     */
    private final static Logger logger = LoggerFactory.getLogger(ACLDeleteDataservice.class);
    @Inject
    private FirmACLBO aclBO;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> context) throws WebOSBOException{
        // Null and empty strings both fail hasLength, so "acl=" is rejected like a missing
        // parameter; the violation is recorded on the action before the exception, leaving the
        // ACL_MISSED code on its violation list.
        final String acl= XParamUtils.getString("acl", context);
        if( !StringUtils.hasLength(acl)){
            logger.error("ACL ID from paramater [acl] is required");
            action.getViolation().add(new ViolationDTO("ACL_ID", "ACL_ID", 1, "ACL_MISSED"));            
            throw new WebOSBOException("Bad request!");
        }
        // Scope comes from the action's firm and site prefixes; only the ACL id is taken from the
        // request.
        FirmACLModel model = aclBO.deleteACL(action.getFirmPrefix(), action.getSitePrefix(), acl);
        // handle the return value
        if( model == null){
            // An empty model replaces null so that the response and the log builder always receive
            // an object.
            model = new FirmACLModel();
        }
        return new ObjectWebDataservice(model);
    }
    
    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#systemLogBuilder(java.lang.Object)
     */
    @Override
    protected net.sf.json.JSONObject systemLogBuilder(Object object){
        // Non-null results are serialized field by field with json-lib; null uses the parent's
        // builder.
        return object != null? JSONObject.fromObject(object): super.systemLogBuilder(object);
    }
}
