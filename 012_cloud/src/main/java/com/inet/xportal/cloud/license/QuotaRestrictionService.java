/*
 * Holds a per-owner total content quota in a stored restriction record, next to a usage field that
 * starts at 0, but its restriction check never blocks. init seeds the firm context's quota from
 * service configuration and registers the attribute with LicenseKeys. updateThreshold and
 * updateQuota rewrite the stored value and copy it onto a matching client application's quotation,
 * and loadThreshold reads it back.
 */
package com.inet.xportal.cloud.license;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.cloud.bo.ServiceRestrictBO;
import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.cloud.model.ServiceRestrict;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;
import com.inet.xportal.web.data.RestrictAttribute;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.license.RestrictAction;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * The Filtering content checker by restriction.<br>
 * It allows to check the case: owner/account/event/etc has total size of contents is violated certain criteria
 *
 */
@Named("QuotaRestrictionService")
@XPortalRestrictAction(type = "FILTER")
public class QuotaRestrictionService implements RestrictAction, BeanInitiateInvoke {

    /**
     * The key of restriction definition based upon License
     */
    public static final String RESTRICTION_KEY = "QuotaRestrictionService";

    /**
     * Quota attribute
     */
    private static final String QUOTA_ATTRIBUTE = "quota";

    /**
     * Quota max attribute
     */
    private static final String QUOTA_MAX_ATTRIBUTE = "quotaMax";

    /**
     * Restriction record store, read by owner and this service's key.
     */
    @Inject
    private ServiceRestrictBO licenseBO;
    @Inject
    private CloudServiceConfigBO cloudCfgBO;
    /**
     * Used to copy quota changes onto a client application.
     */
    @Inject
    private ClientApplicationBO clientBO;

    @Override
    public String scope() {
        return getClass().getAnnotation(XPortalRestrictAction.class).scope();
    }

    /**
     * The filtering is never restricted; always returns false.
     *
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public boolean restriction(String restrictionKey, AbstractBaseAction action, Object... params) {
        return false;
    }

    /**
     * Update restriction threshold values
     *
     * @param owner
     * @param thresholdValues
     */
    public void updateThreshold(String owner, Map<String, Object> thresholdValues) {
        // -2 is the fallback for an absent value, so nothing is written; -1 and above go through
        // to updateQuota.
        int maxQuota = XParamUtils.getInteger(QUOTA_MAX_ATTRIBUTE, thresholdValues, -2);

        if (maxQuota >= -1) {
            updateQuota(owner, maxQuota);
        }
    }

    /**
     * Load restriction threshold values
     *
     * @param owner
     * @return
     */
    public RestrictAttribute loadThreshold(String owner) {
        RestrictAttribute attr = new RestrictAttribute(QUOTA_MAX_ATTRIBUTE, DtTypeBuilder.INT);

        // When there is no record, the INT attribute is returned without a value.
        ServiceRestrict restriction = this.licenseBO.loadByAttribute(owner, RESTRICTION_KEY);

        if (restriction != null)
            attr.setValue(restriction.getLicense().getInt(QUOTA_MAX_ATTRIBUTE));

        return attr;
    }

    /**
     * Update restriction quota
     *
     * @param owner
     * @param quota
     */
    public void updateQuota(String owner, int quota) {
        ServiceRestrict restriction = this.licenseBO.loadByAttribute(owner, RESTRICTION_KEY);
        // A new record also starts its usage field at 0; an existing one keeps its usage, and only
        // the maximum changes.
        if (restriction == null) {
            restriction = new ServiceRestrict();
            restriction.setFirmID(owner);
            restriction.setAttribute(RESTRICTION_KEY);
            restriction.getLicense().element(QUOTA_ATTRIBUTE, 0);
        }
        restriction.getLicense().element(QUOTA_MAX_ATTRIBUTE, quota);

        // A uuid on the record means it is updated; without one it is added.
        if (StringUtils.hasLength(restriction.getUuid())) {
            this.licenseBO.update(restriction.getUuid(), restriction);
        } else {
            this.licenseBO.add(restriction);
        }

        // Splits an owner like "alpha.beta" at the first dot into full name "alpha" and account
        // "beta"; a matching client application gets the quota as its quotation.
        int index = restriction.getFirmID().indexOf(".");
        if (index > 0) {
            String fullName = restriction.getFirmID().substring(0, index);
            String accountName = restriction.getFirmID().substring(index + 1);
            ClientApplication app = this.clientBO.existedApplication(fullName, accountName);
            if (app != null) {
                app.setQuotation(quota);
                this.clientBO.update(app.getUuid(), app);
            }
        }
    }

    @Override
    public void init() {
        ServiceRestrict restriction = new ServiceRestrict();
        restriction.setFirmID(this.cloudCfgBO.getFirmContext());
        restriction.setAttribute(RESTRICTION_KEY);

        restriction.getLicense().element(QUOTA_ATTRIBUTE, 0);
        // The configured value, read under the "quota" name with "10" as fallback, is multiplied
        // by 1024, so the fallback gives 10240. Surrounding spaces are trimmed; a non-numeric
        // value makes parseInt throw before the record is added.
        restriction.getLicense().element(QUOTA_MAX_ATTRIBUTE,
                1024 * Integer.parseInt(this.cloudCfgBO.getRestrictionService(QUOTA_ATTRIBUTE, "10").trim()));
        // Registers the maximum attribute under this service's key in LicenseKeys.
        LicenseKeys.INSTANCE.factory().addKey(restriction.getAttribute(), QUOTA_MAX_ATTRIBUTE);

        this.licenseBO.add(restriction);
    }
}
