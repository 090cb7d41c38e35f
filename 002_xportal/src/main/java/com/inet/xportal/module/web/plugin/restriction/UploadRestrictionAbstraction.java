/*
 * Shared limit lookup for the upload restrictions: finds the cluster policy whose name matches the
 * subclass's policy type and returns its value as an Integer, where 0 means no limit.
 */
package com.inet.xportal.module.web.plugin.restriction;

import com.inet.xportal.module.datacenter.bo.ApplicationClusterBO;
import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;

public abstract class UploadRestrictionAbstraction extends RestrictionAbstraction<Integer> {
    @Inject
    private ApplicationClusterBO clusterBO;

    @Override
    protected final Integer restrictionValue(PolicyContext ctx, AbstractBaseAction action) {
        // Non-upload actions, uploads without files, a domain without policies and a missing match
        // all return 0, which the subclasses treat as unrestricted.
        if (action instanceof FileUploadAction) {
            if (CollectionUtils.isEmpty(((FileUploadAction) action).getFileUpload())) {
                return Integer.valueOf(0);
            }
            // Policies are fetched for the domain path of the cached web context.
            List<RestrictValue> policies = this.clusterBO.policies(WebContext.INSTANCE.cache().getDomainPath());
            if (CollectionUtils.isEmpty(policies))
                return Integer.valueOf(0);
            for (RestrictValue policy : policies) {
                // Names are compared ignoring case and the first match wins; 0 is passed to
                // XParamUtils.getInteger as the default value.
                if (ctx.getPolicy().equalsIgnoreCase(policy.getPolicy())) {
                    return XParamUtils.getInteger(policy.getValue(), Integer.valueOf(0));
                }
            }
        }
        return Integer.valueOf(0);
    }
}
