/*
 * Base for restriction checks. Each subclass names its policy type and scope through its
 * XPortalRestrictAction annotation, supplies a limit through restrictionValue, and decides in the
 * typed restriction method whether the action is blocked. The public restriction entry builds a
 * PolicyContext from the current principal and from the action's organisation and firm prefix,
 * then runs the two steps in that order. It does this only when the cloud configuration enables
 * restrictions.
 */
package com.inet.xportal.module.web.plugin.restriction;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.data.PolicyContext;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;
import com.inet.xportal.web.license.RestrictAction;
import com.inet.xportal.web.util.SecurityUtil;

import javax.inject.Inject;

public abstract class RestrictionAbstraction<T> implements RestrictAction {
    @Inject
    protected CloudServiceConfigBO cloudCfgBO;
    protected final String type;
    protected final String scope;

    /**
     * Every concrete subclass must carry the annotation, since it is read during construction and
     * a missing one makes this throw a NullPointerException.
     */
    public RestrictionAbstraction() {
        XPortalRestrictAction restriction = this.getClass().getAnnotation(XPortalRestrictAction.class);
        this.type = restriction.type();
        this.scope = restriction.scope();
    }

    public final String policy() {
        return this.type;
    }

    public final String scope() {
        return this.scope;
    }

    protected abstract T restrictionValue(PolicyContext ctx, AbstractBaseAction action);

    public final boolean restriction(String scope, AbstractBaseAction action, Object... params) {
        if (enabled()) {
            PolicyContext policyCtx = new PolicyContext();
            policyCtx.setPolicy(policy());
            policyCtx.setUsername(SecurityUtil.getPrincipal());
            policyCtx.setOrganId(action.getOrganId());
            policyCtx.setFirmPrefix(action.getFirmPrefix());
            // The context's policy is this class's own type, which the upload subclasses match
            // against the cluster policies.
            return restriction(restrictionValue(policyCtx, action), policyCtx, action, params);
        }
        // With restrictions disabled nothing is blocked and restrictionValue is never called.
        return false;
    }

    protected boolean enabled() {
        return this.cloudCfgBO.restrictionEnabled();
    }

    protected abstract boolean restriction(T value, PolicyContext policyCtx, AbstractBaseAction action, Object... params);
}
