/*
 * Removes the current user's delegation to the delegator named in the bound model, scoped by the
 * firm prefix. It runs as a logged transaction. It inherits the role lookup of the shared
 * delegation abstraction but does not use those roles.
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.AccountDelegateBO;
import com.inet.xportal.nosql.web.model.AccountDelegate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Biz Service for delete <code>accountDelegate</code> any.
 * <ul>
 * <li>key: delegator:</li>
 * <li>Type: string:</li>
 * </ul>
 */

@Named("useruserdelegationdelete")
@XPortalDataService(roles = { "$firm_user" }, systemLog = true, description = "Delegation service")
@XPortalPageRequest(uri = "system/userdelegation/delete", inherit = true, transaction = true, result = "json-xstream")
public class UserDelegationDeleteDataservice extends UserDelegationRoleAbstraction {

    @Inject
    private AccountDelegateBO delegateBO;

    @Override
    protected WebDataService service(List<String> roles, String username, AbstractBaseAction action,
            Map<String, Object> paramap) throws WebOSBOException {
        // The action binds the model from the request; only its delegator is read here.
        AccountDelegate delegate = action.getModel(AccountDelegate.class);

        // An empty or missing delegator skips the removal, and the request still returns normally
        // with the model echoed back.
        if (StringUtils.hasLength(delegate.getDelegator())) {
            // The owner is the principal supplied by the parent, not a model field, so a user can
            // remove only delegations they made themselves.
            delegateBO.remove(action.getFirmPrefix(), username, delegate.getDelegator());
        }

        return new ObjectWebDataservice(delegate);
    }

}
