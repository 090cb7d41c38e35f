/*
 * EXPIRED-CONTRACT restriction: reads the expiry value from the cached organisation entry for the
 * firm prefix and reports a restriction once that time has passed.
 */
package com.inet.xportal.module.web.plugin.restriction;

import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.data.OrganizationDTO;

import javax.inject.Named;

@Named("ExpiredContractRestrictionService")
@XPortalRestrictAction(type = "EXPIRED-CONTRACT")
public class ExpiredContractRestrictionService extends RestrictionAbstraction<Long> {

    @Override
    protected Long restrictionValue(PolicyContext ctx, AbstractBaseAction action) {
        OrganizationDTO orgDTO = OrganizationManager.INSTANCE.getOrganItem(ctx.getFirmPrefix());
        // An organisation missing from the cache yields 0, which the check below treats as no
        // expiry.
        return orgDTO != null ? Long.valueOf(orgDTO.getExpired()) : Long.valueOf(0L);
    }

    @Override
    public boolean restriction(Long value, PolicyContext ctx, AbstractBaseAction action, Object... params) {
        if (value != null && value > 0L) {
            // The value is compared with System.currentTimeMillis, so it is read as epoch
            // milliseconds; it restricts only when strictly earlier than now.
            return value.longValue() < System.currentTimeMillis();
        }
        return false;
    }
}
