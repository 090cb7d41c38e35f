/*
 * Saves a delegation from the current user to another account in the same firm. The owner and firm
 * are forced from the session, the requested roles are filtered against the caller's own roles,
 * and the record is stored only when the delegator exists in that firm.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Biz Service for save <code>AccountDelegate</code> update.<br>
 * Only the requested roles that the current user holds are kept.
 * 
 */

@Named("useruserdelegationupdate")
@XPortalDataService(roles = { "$firm_user" }, systemLog = true, description = "Delegation service")
@XPortalPageRequest(uri = "system/userdelegation/update", inherit = true, transaction = true, result = "json-xstream")
public class UserDelegationUpdateDataservice extends UserDelegationRoleAbstraction {

    @Inject
    private AccountDelegateBO delegateBO;

    @Override
    protected WebDataService service(List<String> roles, String username, AbstractBaseAction action,
            Map<String, Object> paramap) throws WebOSBOException {
        AccountDelegate delegate = action.getModel(AccountDelegate.class);
        // The owner and prefix are overwritten from the session and the action, so a posted model
        // cannot create a delegation for another user or firm.
        delegate.setUsername(username);
        delegate.setPrefix(action.getFirmPrefix());
        // Any roles bound from the model are dropped, so only the droles parameter can supply
        // roles.
        delegate.getRoles().clear();

        String droles = XParamUtils.getString("droles", paramap);

        // For example, with caller roles [a, b] and droles "a,c,b", the loop keeps a and b and
        // drops c. If droles is empty or the caller has no roles, the delegation has no roles.
        if (StringUtils.hasLength(droles) && !CollectionUtils.isEmpty(roles)) {
            // The list is split on commas only, with no trimming, so "a, b" gives " b", which
            // matches no role.
            for (String r : droles.split(",")) {
                if (roles.contains(r)) {
                    delegate.getRoles().add(r);
                }
            }
        }

        if (StringUtils.hasLength(delegate.getDelegator())) {
            // The delegator must be an account under the same firm prefix. If it is not, nothing
            // is stored, but the filtered model is still returned.
            if (accountBO.existedUserFirm(delegate.getDelegator(), delegate.getPrefix())) {
                delegateBO.add(delegate);
            }
        }
        return new ObjectWebDataservice(delegate);
    }

}
