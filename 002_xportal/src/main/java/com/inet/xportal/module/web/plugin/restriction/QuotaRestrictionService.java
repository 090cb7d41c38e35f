/*
 * Implements a quota restriction: the superclass receives the organization's capacity as the
 * restriction value, and restriction reports true once stored bytes for the target's organization
 * exceed that capacity times 1024, counted in megabytes.
 */
package com.inet.xportal.module.web.plugin.restriction;

import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;

import javax.inject.Named;

@XPortalRestrictAction(type = "QUOTA-LIMITATION")
@Named("QuotaRestrictionService")
public class QuotaRestrictionService extends RestrictionAbstraction<Integer> {

    @Override
    protected boolean enabled() {
        // Active only when the inherited checks pass and the quotation setting is switched on.
        return super.enabled() && ConfigureLoader.INSTANCE.quotation();
    }

    @Override
    protected Integer restrictionValue(PolicyContext context, AbstractBaseAction action) {
        OrganizationDTO organization = OrganizationManager.INSTANCE.getOrganItem(context.getFirmPrefix());
        // An unknown organization yields 0, which restriction treats as no limit.
        return organization != null ? organization.getCapacity() : 0;
    }

    @Override
    public boolean restriction(Integer quota, PolicyContext context, AbstractBaseAction target, Object... resource) {
        if (quota == null || quota < 1) return false;

        // The lookup uses the target action's firm prefix, not the prefix from the policy context.
        OrganizationDTO organization = OrganizationManager.INSTANCE.getOrganItem(target.getFirmPrefix());

        if (organization == null) return false;

        // used bytes converted to megabytes, compared with the quota scaled by 1024
        long usage = (int) ((organization.getSize() + organization.getByteDataUsed()) / (1024 * 1024));

        // Example: quota 2 gives 2048; 3 GiB stored is 3072 megabytes, so this returns true, while
        // exactly 2048 megabytes returns false.
        return quota * 1024L < usage;
    }
}
