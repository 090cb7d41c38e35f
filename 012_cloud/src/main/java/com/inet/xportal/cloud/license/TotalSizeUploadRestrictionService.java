/*
 * Enforces a per-owner ceiling, in whole megabytes, on the combined size of one upload batch. init
 * seeds the firm context's record with 10 and registers the attribute with LicenseKeys.
 * updateThreshold and updateQuota rewrite the stored ceiling and copy it onto a matching client
 * application. restriction reads the caller's total in bytes, converts it to megabytes and
 * compares it; a stored ceiling of zero or below never blocks.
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

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The uploading content checker by restriction.<br>
 * It allows to check the case: owner/account/event/etc total object in uploading is violated specific constraints
 *
 */
@Named("TotalSizeUploadRestrictionService")
@XPortalRestrictAction(type = "UPLOAD")
public class TotalSizeUploadRestrictionService implements RestrictAction, BeanInitiateInvoke {

    /**
     * The key of restriction definition based upon License
     */
    public static final String RESTRICTION_KEY = "TotalSizeUploadRestrictionService";

    /**
     * The max size of a single batch.
     */
    public static final String QUOTA_MAX_ATTRIBUTE = "maxTotalAllowed";

    @Inject
    private ServiceRestrictBO licenseBO;
    @Inject
    private CloudServiceConfigBO cloudCfgBO;
    @Inject
    private ClientApplicationBO clientBO;

    /**
     * The scope comes from this class's XPortalRestrictAction annotation, whose scope is left at
     * its default.
     */
    @Override
    public String scope() {
        return getClass().getAnnotation(XPortalRestrictAction.class).scope();
    }

    /**
     * Check if the incoming object files' total object violated restriction
     *
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean restriction(String restrictionKey, AbstractBaseAction action, Object... params) {
        // Arguments must be exactly an owner string and a property map; anything else passes.
        if (params == null || params.length != 2 || !(params[0] instanceof String) || !(params[1] instanceof Map))
            return false;

        String owner = (String) params[0];
        Map<String, Object> restrictionProp = (Map<String, Object>) params[1];

        // The map must carry the batch total in bytes under the same name as the stored ceiling.
        if (!StringUtils.hasLength(owner) || CollectionUtils.isEmpty(restrictionProp)
                || !restrictionProp.containsKey(QUOTA_MAX_ATTRIBUTE)) {
            return false;
        }

        ServiceRestrict restriction = this.licenseBO.loadByAttribute(owner, RESTRICTION_KEY);
        if (restriction != null && restriction.getLicense().containsKey(QUOTA_MAX_ATTRIBUTE)) {
            int maximum = restriction.getLicense().getInt(QUOTA_MAX_ATTRIBUTE);
            // A ceiling of -1 stored through updateThreshold, or of 0, turns the check off.
            if (maximum <= 0) {
                return false;
            }

            // Truncating division by 1048576 drops partial megabytes: with a ceiling of 10,
            // 11534336 bytes gives 11 and is restricted, while 11010048 bytes gives 10 and passes.
            return (maximum < (int) (XParamUtils.getLong(restrictionProp.get(QUOTA_MAX_ATTRIBUTE)) / 1048576L));
        }

        return false;
    }

    public void updateThreshold(String owner, Map<String, Object> thresholdValues) {
        // Missing values fall back to -2 and are ignored.
        int maxTotalAllowed = XParamUtils.getInteger(QUOTA_MAX_ATTRIBUTE, thresholdValues, -2);

        if (maxTotalAllowed >= -1) {
            updateQuota(owner, maxTotalAllowed);
        }
    }

    public RestrictAttribute loadThreshold(String owner) {
        RestrictAttribute attr = new RestrictAttribute(QUOTA_MAX_ATTRIBUTE, DtTypeBuilder.INT);

        // Without a record, the INT attribute is returned empty.
        ServiceRestrict restriction = this.licenseBO.loadByAttribute(owner, RESTRICTION_KEY);

        if (restriction != null)
            attr.setValue(restriction.getLicense().getInt(QUOTA_MAX_ATTRIBUTE));

        return attr;
    }

    public void updateQuota(String owner, int quota) {
        // Loads or creates the owner's record and sets the ceiling, then updates the record when
        // it has a uuid or adds it otherwise.
        ServiceRestrict restriction = this.licenseBO.loadByAttribute(owner, RESTRICTION_KEY);
        if (restriction == null) {
            restriction = new ServiceRestrict();
            restriction.setFirmID(owner);
            restriction.setAttribute(RESTRICTION_KEY);
        }
        restriction.getLicense().element(QUOTA_MAX_ATTRIBUTE, quota);

        if (StringUtils.hasLength(restriction.getUuid())) {
            this.licenseBO.update(restriction.getUuid(), restriction);
        } else {
            this.licenseBO.add(restriction);
        }

        // Owners of the form "alpha.beta" map to full name "alpha" and account "beta"; a client
        // application found there gets the same ceiling as its max total.
        int index = restriction.getFirmID().indexOf(".");
        if (index > 0) {
            String fullName = restriction.getFirmID().substring(0, index);
            String accountName = restriction.getFirmID().substring(index + 1);
            ClientApplication app = this.clientBO.existedApplication(fullName, accountName);
            if (app != null) {
                app.setMaxTotalAllowed(quota);
                this.clientBO.update(app.getUuid(), app);
            }
        }
    }

    /**
     * Adds a new firm-context record each time it runs, whereas updateQuota loads an existing
     * record first.
     */
    @Override
    public void init() {
        // Quota
        ServiceRestrict restriction = new ServiceRestrict();
        restriction.setFirmID(this.cloudCfgBO.getFirmContext());
        restriction.setAttribute(RESTRICTION_KEY);
        restriction.getLicense().element(QUOTA_MAX_ATTRIBUTE, 10); // at most 10 MB per upload
        LicenseKeys.INSTANCE.factory().addKey(restriction.getAttribute(), QUOTA_MAX_ATTRIBUTE);
        this.licenseBO.add(restriction);
    }
}
