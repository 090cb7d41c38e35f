/*
 * Enforces a per-owner ceiling, in whole megabytes, on the size of each single file in an upload.
 * The ceiling lives in a stored restriction record found by owner and this service's key. init
 * seeds one for the firm context with 0 and registers the attribute with LicenseKeys;
 * updateThreshold and updateQuota rewrite it and copy it onto a matching client application.
 * restriction checks each byte size the caller passes against it, and a ceiling of zero or below
 * never blocks.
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
 * It allows to check the case: owner/account/event/etc size of a single file
 *
 */
@Named("FileSizeUploadRestrictionService")
@XPortalRestrictAction(type = "UPLOAD")
public class FileSizeUploadRestrictionService implements RestrictAction, BeanInitiateInvoke {

    /**
     * The key of restriction definition based upon License
     */
    public static final String RESTRICTION_KEY = "FileSizeUploadRestrictionService";

    /**
     * The max file size.
     */
    public static final String QUOTA_MAX_ATTRIBUTE = "maxFileSizeAllowed";

    /**
     * Restriction record store, read by owner and this service's key.
     */
    @Inject
    private ServiceRestrictBO licenseBO;
    @Inject
    private CloudServiceConfigBO cloudCfgBO;
    @Inject
    private ClientApplicationBO clientBO;

    @Override
    public String scope() {
        return getClass().getAnnotation(XPortalRestrictAction.class).scope();
    }

    /**
     * Check if any of the incoming files violated the size restriction
     *
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean restriction(String restrictionKey, AbstractBaseAction action, Object... params) {
        // Only the pair of an owner string and a size map is understood; any other argument shape
        // passes.
        if (params == null || params.length != 2 || !(params[0] instanceof String) || !(params[1] instanceof Map))
            return false;

        String owner = (String) params[0];
        Map<String, Object> restrictionProp = (Map<String, Object>) params[1];

        // Unlike the count and total checks, no particular map key is required, because every
        // value is read as a file size.
        if (!StringUtils.hasLength(owner) || CollectionUtils.isEmpty(restrictionProp)) {
            return false;
        }

        ServiceRestrict restriction = this.licenseBO.loadByAttribute(owner, RESTRICTION_KEY);
        if (restriction != null && restriction.getLicense().containsKey(QUOTA_MAX_ATTRIBUTE)) {
            int maximum = restriction.getLicense().getInt(QUOTA_MAX_ATTRIBUTE);
            // A ceiling of 0 or less, such as the 0 init seeds, disables the check.
            if (maximum <= 0) {
                return false;
            }

            // Returns true at the first file over the ceiling; keys are ignored and only values
            // are read.
            for (String key : restrictionProp.keySet()) {
                // MBYTE
                int siz = (int) (XParamUtils.getLong(restrictionProp.get(key)) / 1048576L);
                // Sizes come from integer division by 1048576, so partial megabytes are dropped:
                // 6291456 bytes gives 6, which is restricted under a ceiling of 5, while 1572864
                // bytes gives 1 and passes a ceiling of 1.
                if (maximum < siz) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     *
     * Update restriction threshold values
     *
     * @param owner
     * @param thresholdValues
     */
    public void updateThreshold(String owner, Map<String, Object> thresholdValues) {
        // The -2 default means the value was absent and leaves the ceiling untouched; -1 or higher
        // is stored.
        int maxFileSize = XParamUtils.getInteger(QUOTA_MAX_ATTRIBUTE, thresholdValues, -2);

        if (maxFileSize >= -1) {
            updateQuota(owner, maxFileSize);
        }
    }

    /**
     *
     * Load restriction threshold values
     *
     * @param owner
     * @return
     */
    public RestrictAttribute loadThreshold(String owner) {
        RestrictAttribute attr = new RestrictAttribute(QUOTA_MAX_ATTRIBUTE, DtTypeBuilder.INT);

        // The returned attribute is typed INT and keeps no value when the owner has no record.
        ServiceRestrict restriction = this.licenseBO.loadByAttribute(owner, RESTRICTION_KEY);

        if (restriction != null)
            attr.setValue(restriction.getLicense().getInt(QUOTA_MAX_ATTRIBUTE));

        return attr;
    }

    /**
     *
     * Update restriction quota
     *
     * @param owner
     * @param quota
     */
    public void updateQuota(String owner, int quota) {
        // Loads or builds the owner's record before setting the ceiling; whether the record has a
        // uuid decides between update and add.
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

        // An owner like "alpha.beta" yields full name "alpha" and account "beta", and a client
        // application found under them is given the quota. No dot, or a dot at position 0, skips
        // the lookup.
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
     * Adds a fresh firm-context record on each call with a ceiling of 0, which restriction reads
     * as unlimited, and registers the attribute with LicenseKeys.
     */
    @Override
    public void init() {
        ServiceRestrict restriction = new ServiceRestrict();
        restriction.setFirmID(this.cloudCfgBO.getFirmContext());
        restriction.setAttribute(RESTRICTION_KEY);
        restriction.getLicense().element(QUOTA_MAX_ATTRIBUTE, 0);
        LicenseKeys.INSTANCE.factory().addKey(restriction.getAttribute(), QUOTA_MAX_ATTRIBUTE);

        this.licenseBO.add(restriction);
    }
}
