/*
 * A template for delegation services. The final entry point resolves the signed-in user and builds
 * their role list, then passes both to the subclass hook, so each subclass receives the user and
 * roles in the same way.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The abstraction service for <code>Firm User Delegation</code> with role setting.<br>
 * 
 */
public abstract class UserDelegationRoleAbstraction extends DataServiceMarker {

    /**
     * This field is protected so subclasses can reuse it; the update service calls it to check
     * that a delegator exists.
     */
    @Inject
    protected AccountBO accountBO;

    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> paramap)
            throws WebOSBOException {
        String username = SecurityUtil.getPrincipal();
        // The base roles come from the cloud role service, built from the user's firm account
        // record.
        List<String> roles = CloudAASService.INSTANCE.getCloudAASService().getRoleService()
                .roleAccountBuilder(accountBO.checkUserFirm(username));
        // Roles from the firm context of the current prefix go into the same list through
        // ListUtils.copy, so the subclass receives one combined list.
        ListUtils.copy(SecurityUtil.firmContext(action.getFirmPrefix()), roles);
        return service(roles, username, action, paramap);
    }

    /**
     * The subclass hook receives the combined roles and the principal already resolved by the
     * final entry point.
     */
    protected abstract WebDataService service(List<String> roles, String username, AbstractBaseAction action,
            Map<String, Object> paramap) throws WebOSBOException;

}
