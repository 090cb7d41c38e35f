/*
 * ACCOUNT-LIMITATION restriction: the limit is the organisation's maximum member count from the
 * firm service. The restriction applies once the organisation's account count has reached that
 * limit.
 */
package com.inet.xportal.module.web.plugin.restriction;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.bo.FirmAccountBO;
import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;

import javax.inject.Inject;
import javax.inject.Named;

@Named("AccountRestrictionService")
@XPortalRestrictAction(type = "ACCOUNT-LIMITATION")
public class AccountRestrictionService extends RestrictionAbstraction<Integer> {
    @Inject
    private FirmServiceBO serviceBO;
    @Inject
    private FirmAccountBO accountBO;

    @Override
    protected Integer restrictionValue(PolicyContext ctx, AbstractBaseAction action) {
        return this.serviceBO.maxMember(ctx.getOrganId());
    }

    @Override
    public boolean restriction(Integer value, PolicyContext ctx, AbstractBaseAction action, Object... params) {
        // A null, zero or negative limit means unlimited, so nothing is restricted; with a limit
        // of 10, ten accounts return true and nine return false.
        if (value != null && value.intValue() > 0) {
            return this.accountBO.countByOrganId(ctx.getOrganId()) >= value.intValue();
        }
        return false;
    }
}
