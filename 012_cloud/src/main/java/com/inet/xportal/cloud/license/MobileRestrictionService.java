package com.inet.xportal.cloud.license;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.cloud.bo.ServiceRestrictBO;
import com.inet.xportal.cloud.model.ServiceRestrict;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalRestrictAction;
import com.inet.xportal.web.data.RestrictAttribute;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.license.RestrictAction;
import com.inet.xportal.web.license.RestrictionFactory;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;

import org.apache.shiro.util.StringUtils;

/**
 * The restrictions of connections from Mobile devices.<br>
 * It allows to check below cases: <br>
 * -> new outgoing connection from authorized user will be tagged<br>
 * -> closed channel from authorized user will be un-tagged<br>
 * <ul>
 * concept:<br>
 * <li>Template: Mobile Initial (Limit < 0) -> Unlimited mobile sessions can be registered </li>
 * <li>Action  : Init -> Initial service for new instance </li>
 * <li>Template: Mobile Limited (Limit = k) -> k > 0 mobile sessions can be registered </li>
 * </ul>
 *
 */
@Named("MobileRestrictionService")
@XPortalRestrictAction(type = "REGISTERED")
public class MobileRestrictionService implements RestrictAction, BeanInitiateInvoke {

    /**
     * The key of restriction definition based upon License
     */
    public static final String RESTRICTION_KEY = "MobileRestrictionService";

    /**
     * Registered account attribute
     */
    private static final String ACCOUNT_ATTRIBUTE = "mobile";

    /**
     * Registered account max size of this domain/instance.
     */
    private static final String ACCOUNT_MAX_ATTRIBUTE = "mobileMax";

    /**
     * The list of registered users
     */
    private static final String USER_REGISTERED = "users";

    @Inject
    private ServiceRestrictBO licenseBO;
    @Inject
    private CloudServiceConfigBO cloudCfgBO;

    @Override
    public String scope() {
        return getClass().getAnnotation(XPortalRestrictAction.class).scope();
    }

    /**
     * Check if registering a new mobile session
     *
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean restriction(String mobileType, AbstractBaseAction action, Object... params) {
        // When restrictions are disabled or no parameters are given, every type returns false.
        // params[0] must be a String, or the cast throws.
        if (this.cloudCfgBO.restrictionEnabled() && params != null && params.length > 0) {
            String user = (String) params[0];

            if (!StringUtils.hasLength(user)) {
                return false;
            }

            // Verify if user already in repo
            Map<String, Object> loader = new HashMap<>();
            loader.put(USER_REGISTERED, user);

            // A non-null result means the user is already in the firm's registered list.
            ServiceRestrict restriction = this.licenseBO.loadByAttribute(this.cloudCfgBO.getFirmContext(), RESTRICTION_KEY, loader);

            // MOBILE-LIMITED only reads and never stores. A registered user passes. Any new user
            // is blocked whenever a limit of 0 or more is set, whatever the current count.
            if ("MOBILE-LIMITED".equalsIgnoreCase(mobileType)) {

                if (restriction == null) {
                    ServiceRestrict restrict = this.licenseBO.loadByAttribute(this.cloudCfgBO.getFirmContext(), RESTRICTION_KEY);

                    if (restrict == null)
                        return false;

                    int maximum = restrict.getLicense().getInt(ACCOUNT_MAX_ATTRIBUTE);

                    if (maximum < 0)
                        return false;

                    return true;
                }

            }

            else if ("REGISTERED".equalsIgnoreCase(mobileType)) {
                if (restriction == null) { // User not in repo, check the quota

                    ServiceRestrict restrict = this.licenseBO.loadByAttribute(this.cloudCfgBO.getFirmContext(), RESTRICTION_KEY);
                    if (restrict == null)
                        return false;

                    // Unlike the upload checks, 0 is a real limit here: with mobileMax 0 every new
                    // user is blocked.
                    int maximum = restrict.getLicense().getInt(ACCOUNT_MAX_ATTRIBUTE);

                    if (maximum < 0) //unlimited
                        return false;

                    // The stored count is rewritten from users.size() each time so it matches the
                    // list. With mobileMax 6 and 5 users, the sixth is added and allowed, and the
                    // seventh is blocked.
                    if (restrict.getLicense().getInt(ACCOUNT_ATTRIBUTE) < maximum) { //perm. OK!
                        JSONArray users = restrict.getLicense().getJSONArray(USER_REGISTERED);

                        if (users == null)
                            users = new JSONArray();

                        users.add(user);

                        restrict.getLicense().element(USER_REGISTERED, users);
                        restrict.getLicense().element(ACCOUNT_ATTRIBUTE, users.size());

                        // Persist
                        this.licenseBO.update(restrict.getUuid(), restrict);
                        // False means allowed; the registration has already been saved by this
                        // point.
                        return false;
                    }

                    // The quota is full, so true blocks the user and nothing is stored. A user who
                    // is already registered falls through to false with no change.
                    return true;

                }
            } else if ("UNREGISTERED".equalsIgnoreCase(mobileType)) {

                // Only acts for a registered user. The count is recomputed from the list after the
                // removal.
                if (restriction != null) {
                    JSONArray users = restriction.getLicense().getJSONArray(USER_REGISTERED);
                    users.remove(user); // just to be sure

                    restriction.getLicense().element(USER_REGISTERED, users);
                    restriction.getLicense().element(ACCOUNT_ATTRIBUTE, users.size());

                    // Persist
                    this.licenseBO.update(restriction.getUuid(), restriction);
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
        // A missing key reads as -2 and is ignored. -1 is accepted and means unlimited.
        int mobileMax = XParamUtils.getInteger(ACCOUNT_MAX_ATTRIBUTE, thresholdValues, -2);

        if (mobileMax >= -1) {
            updateQuota(owner, mobileMax);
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
        RestrictAttribute attr = new RestrictAttribute(ACCOUNT_MAX_ATTRIBUTE, DtTypeBuilder.INT);

        ServiceRestrict restriction = this.licenseBO.loadByAttribute(owner, RESTRICTION_KEY);

        if (restriction != null)
            attr.setValue(restriction.getLicense().getInt(ACCOUNT_MAX_ATTRIBUTE));

        return attr;
    }

    /**
     *
     * Update restriction quota
     *
     * @param owner
     * @param maxSession
     */
    public void updateQuota(String owner, int maxSession) {
        ServiceRestrict restriction = this.licenseBO.loadByAttribute(owner, RESTRICTION_KEY);
        if (restriction == null) {
            restriction = new ServiceRestrict();
            restriction.setFirmID(owner);
            restriction.setAttribute(RESTRICTION_KEY);

            // A new record starts with no users, so the count and the list agree from the start.
            restriction.getLicense().element(ACCOUNT_ATTRIBUTE, 0);
            restriction.getLicense().element(USER_REGISTERED, new JSONArray());
        }

        restriction.getLicense().element(ACCOUNT_MAX_ATTRIBUTE, maxSession);

        if (StringUtils.hasLength(restriction.getUuid())) {
            this.licenseBO.update(restriction.getUuid(), restriction);
        } else {
            this.licenseBO.add(restriction);
        }
    }

    @Override
    public void init() {
        // The annotation names one type; UNREGISTERED and MOBILE-LIMITED, handled here too, get the same rule.
        if (RestrictionFactory.INSTANCE.factory().contains("REGISTERED"))
            for (String type : new String[] {"UNREGISTERED", "MOBILE-LIMITED"})
                RestrictionFactory.INSTANCE.factory().setItem(type, RestrictionFactory.INSTANCE.factory().getItem("REGISTERED"));
        // Register
        ServiceRestrict restriction = new ServiceRestrict();
        restriction.setFirmID(this.cloudCfgBO.getFirmContext());
        restriction.setAttribute(RESTRICTION_KEY);
        restriction.getLicense().element(ACCOUNT_ATTRIBUTE, 0);
        restriction.getLicense().element(USER_REGISTERED, new JSONArray());
        // The limit comes from the "mobile" config setting, default "6". A non-numeric value makes
        // Integer.parseInt throw, and init fails before anything is added.
        restriction.getLicense().element(ACCOUNT_MAX_ATTRIBUTE, Integer.parseInt(this.cloudCfgBO.getRestrictionService(ACCOUNT_ATTRIBUTE, "6").trim()));
        LicenseKeys.INSTANCE.factory().addKey(restriction.getAttribute(), ACCOUNT_MAX_ATTRIBUTE);

        this.licenseBO.add(restriction);
    }
}
