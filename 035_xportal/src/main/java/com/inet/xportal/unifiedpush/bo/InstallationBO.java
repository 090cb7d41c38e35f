/*
 * Stores device installations, each tying a user code to a variant ID and a device token in the
 * unified-installation collection. add stores nothing when the variant ID is unknown; for a simple
 * push variant it marks the device as web and keeps one web installation per user; otherwise it
 * reuses any installation with the same variant ID and token. Many queries split records on
 * whether deviceType is "web". Two methods turn a user's installations into variants through
 * GenericVariantBO.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.api.VariantType;
import com.inet.xportal.unifiedpush.model.Installation;
import com.inet.xportal.unifiedpush.model.Variant;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UnifiedPushInstallationBO")
public class InstallationBO extends MagicContentBO<Installation> implements BeanInitiateInvoke {

    @Inject
    private GenericVariantBO variantBO;

    @Inject
    protected InstallationBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF configBF) {
        super(configBF, "unified-installation");
    }

    @Override
    public String add(Installation installation) throws WebOSBOException {
        // If the variant ID does not resolve, add returns null and stores nothing.
        Variant variant = variantBO.loadByVariantID(installation.getVariantID());
        if (variant == null) {
            return null;
        }
        // a user has at most one web installation
        if (VariantType.SIMPLE_PUSH.name().equals(variant.getType())) {
            // The type is set before any lookup or write, so the stored record is found by later
            // "web" queries.
            installation.setDeviceType("web");
            Installation webInstallation = loadWebInstallation(installation.getUsercode());
            if (webInstallation != null) {
                return webInstallation.getUuid();
            }
        }
        // This dedupe also covers a first web registration. The same variant and token already
        // stored under another user code returns that record.
        Installation inst = loadByDeviceToken(installation.getVariantID(), installation.getDeviceToken());
        if (inst != null) {
            return inst.getUuid();
        }
        return super.add(installation);
    }

    public Installation loadWebInstallation(final String usercode) throws WebOSBOException {
        return super.load(new QueryImpl().field("usercode").equal(usercode).field("deviceType").equal("web"));
    }

    public Installation mobileByVariant(final String variantId, final String usercode) throws WebOSBOException {
        return load(new QueryImpl().field("variantID").equal(variantId).field("usercode").equal(usercode).field("deviceType").notEqual("web"));
    }

    public SearchDTO<Installation> queryByVariant(final String variantId, final int limit, final int offset) throws WebOSBOException {
        return query((QueryImpl) new QueryImpl().field("variantID").equal(variantId).limit(limit).offset(offset));
    }

    public void update(final Installation old, final Installation installation) throws WebOSBOException {
        // A null on either side makes this a no-op.
        if (old == null || installation == null) {
            return;
        }
        // Only categories, platform, OS, OS version and enabled are copied; the token, user code
        // and variant ID of the old record stay as they were.
        old.setCategories(installation.getCategories());
        old.setPlatform(installation.getPlatform());
        old.setOperatingSystem(installation.getOperatingSystem());
        old.setOsVersion(installation.getOsVersion());
        old.setEnabled(installation.isEnabled());
        super.update(old.getUuid(), old);
    }

    public void updateProfile(final String usercode, final String fullname, final String cellphone) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("usercode").equal(usercode);
        UpdateImpl update = new UpdateImpl();
        // This update applies to every installation with the user code, so all of that user's
        // devices get the same profile fields.
        update.set("cellphone", cellphone).set("fullname", fullname);
        super.update(update, query);
    }

    /**
     * Each installation adds its variant ID, so duplicates can appear, but the in-list lookup
     * still returns each matching variant. When no installation matches, the result is null rather
     * than an empty result.
     */
    public SearchDTO<Variant> queryByVariant(final List<String> usercodes) throws WebOSBOException {
        SearchDTO<Installation> results = super.query(new QueryImpl().field("usercode").in(usercodes));
        if (results != null && results.getTotal() > 0) {
            List<String> ids = new ArrayList<>();
            for (Installation i : results.getItems()) {
                ids.add(i.getVariantID());
            }
            return variantBO.queryByVariantIDs(ids);
        } else {
            return null;
        }
    }

    public SearchDTO<Variant> queryWebVariant(final String usercode) throws WebOSBOException {
        // This is the same mapping as above, limited to the user's web installations.
        SearchDTO<Installation> results = super.query(new QueryImpl().field("usercode").equal(usercode).field("deviceType").equal("web"));
        if (results != null && results.getTotal() > 0) {
            List<String> ids = new ArrayList<>();
            for (Installation i : results.getItems()) {
                ids.add(i.getVariantID());
            }
            return variantBO.queryByVariantIDs(ids);
        } else {
            return null;
        }
    }

    public SearchDTO<Installation> queryMobileFriends(final List<String> usercodes) throws WebOSBOException {
        // The projection keeps only usercode and fullname, so the other installation fields are
        // not filled in the results.
        return super.query((QueryImpl) new QueryImpl().field("usercode").in(usercodes).field("deviceType").notEqual("web")
                .projection("usercode", "fullname").group(GroupOperator.FIRST, "usercode", "fullname"));
    }

    public SearchDTO<Installation> queryFriends(final List<String> usercodes) throws WebOSBOException {
        return super.query(new QueryImpl().field("usercode").in(usercodes));
    }

    /**
     * The query is identical to queryFriends.
     */
    public SearchDTO<Installation> queryVariants(final List<String> usercodes) throws WebOSBOException {
        return super.query(new QueryImpl().field("usercode").in(usercodes));
    }
    
    public List<String> queryVariants(final String variantID, final String usercode) throws WebOSBOException {
        // This returns the distinct device tokens, not records, for one user on one variant.
        return super.distinct("deviceToken", new QueryImpl().field("variantID").equal(variantID).field("usercode").equal(usercode));
    }

    public SearchDTO<Installation> queryVariants(final List<String> usercodes, boolean includeWeb) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("usercode").in(usercodes);
        // When includeWeb is false, a deviceType not-equal-web filter is added, so mobile devices
        // only.
        if (!includeWeb) {
            query.field("deviceType").notEqual("web");
        }
        return super.query(query);
    }

    public SearchDTO<Installation> queryVariants(final String variantID, final String usercode, boolean includeWeb) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("variantID").equal(variantID).field("usercode").equal(usercode);
        if (!includeWeb) {
            query.field("deviceType").notEqual("web");
        }
        return super.query(query);
    }

    public Installation loadByDeviceToken(final String variantId, final String deviceToken) throws WebOSBOException {
        return load(new QueryImpl().field("variantID").equal(variantId).field("deviceToken").equal(deviceToken));
    }

    public void removeByDeviceToken(final String variantId, final String deviceToken) throws WebOSBOException {
        super.remove(new QueryImpl().field("variantID").equal(variantId).field("deviceToken").equal(deviceToken));
    }

    public SearchDTO<Installation> queryDevicesByUsercode(final String usercode) throws WebOSBOException {
        return super.query(new QueryImpl().field("usercode").equal(usercode).field("deviceType").notEqual("web"));
    }

    public SearchDTO<Installation> queryDevicesByUsercode(final Set<String> usercodes) throws WebOSBOException {
        return super.query(new QueryImpl().field("usercode").in(usercodes).field("deviceType").notEqual("web"));
    }

    /**
     * This gives the same result as WebIsRegisted.
     */
    public boolean WebUserIsRegisted(final String usercode) throws WebOSBOException {
        return super.count(new QueryImpl().field("usercode").equal(usercode).field("deviceType").equal("web")) > 0;
    }
    
    public boolean UserIsRegisted(final String usercode, final String varianID, final String registrationID) throws WebOSBOException {
        // True only when the user, variant and token all match at least one record.
        return super.count(new QueryImpl().field("usercode").equal(usercode).field("variantID").equal(varianID).field("deviceToken").equal(registrationID)) > 0;
    }
    
    public void updateDeviceToken(final String usercode, final String varianID, final String currentRegistrationID,  final String newRegistrationID) throws WebOSBOException {
        Installation installation = load(new QueryImpl().field("usercode").equal(usercode).field("variantID").equal(varianID).field("deviceToken").equal(currentRegistrationID));
        // When no record matches all three values, nothing changes.
        if (installation != null) {
            installation.setDeviceToken(newRegistrationID);
            super.update(installation.getUuid(), installation);
        }
    }

    public boolean IsMobileRegisted(final String usercode) throws WebOSBOException {
        return super.count(new QueryImpl().field("usercode").equal(usercode).field("deviceType").notEqual("web")) > 0;
    }

    public boolean WebIsRegisted(final String usercode) throws WebOSBOException {
        return super.count(new QueryImpl().field("usercode").equal(usercode).field("deviceType").equal("web")) > 0;
    }

    public boolean IsRegisted(final String usercode) throws WebOSBOException {
        return super.count(new QueryImpl().field("usercode").equal(usercode)) > 0;
    }

    public void removeInvalidateDeviceToken(final String variantId, final List<String> deviceTokens) throws WebOSBOException {
        // Every installation of the variant whose token is in the list is deleted in one call.
        super.remove(new QueryImpl().field("variantID").equal(variantId).field("deviceToken").in(deviceTokens));
    }

    @Override
    protected Class<Installation> getClassConvetor() {
        return Installation.class;
    }

    @Override
    public void init() {
        // These indexes follow the query shapes above: user code alone, user code plus device
        // type, the full registration triple, and the variant plus token dedupe key.
        super.ensureIndex("usercode");
        super.ensureIndex("usercode,deviceType");
        super.ensureIndex("usercode,variantID,deviceToken");
        super.ensureIndex("variantID,deviceToken");
    }

}
