/*
 * Exposes account creation at system/account/create to firm administrators, in a transaction with
 * system logging. The creation work itself is inherited from AccountCreateAbstraction; this class
 * binds the service name, URI and role and sets how the result is written to the log.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.NoSQLConstant;
import com.inet.xportal.nosql.web.dataservice.AccountCreateAbstraction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * The dataservice for new account creation
 */
@Named("ldapfirmacctcreate")
@XPortalDataService(roles=NoSQLConstant.ROLE_ADMIN, systemLog=true, description = "Account Firm service")
@XPortalPageRequest(uri="system/account/create", transaction=true, result="json-xstream")
public class AccountFirmCreateDataservice extends AccountCreateAbstraction{   

    /* (non-Javadoc)
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#systemLogBuilder(java.lang.Object)
     */
    @Override
    protected net.sf.json.JSONObject systemLogBuilder(Object object){
        // Non-null results go to the system log as json-lib JSON; null uses the parent's builder.
        return object != null? JSONObject.fromObject(object): super.systemLogBuilder(object);
    }    
}
