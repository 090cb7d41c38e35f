/*
 * Keeps the push providers in step with the stored variant records. configReload reads every
 * Android, iOS and video-iOS variant and registers each one's credentials with the APNs,
 * APNs-video, FCM or GCM manager singleton. init builds indexes and then runs configReload.
 * broadcast reruns it whenever a cluster message arrives, and release closes the GCM and FCM
 * managers. The class also lists and removes variants by application, and rewrites or deletes
 * installation tokens when a provider reports one as invalid.
 */
package com.inet.xportal.module.web.bo;

import com.google.android.gcm.server.Endpoint;
import com.inet.xportal.module.web.data.VariantType;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.protocol.NotificationService;
import com.inet.xportal.protocol.apns.APNsManager;
import com.inet.xportal.protocol.apns.APNsVideoManager;
import com.inet.xportal.protocol.fcm.FCMManager;
import com.inet.xportal.protocol.gcm.GCMManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BeanReleaseInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("GenericVariantBO")
public class GenericVariantBO extends AbstractVariantBO
        implements BeanInitiateInvoke, BroadcastInvoke, NotificationService, BeanReleaseInvoke {

    @Inject
    protected GenericVariantBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "unified-variant");
    }

    @Override
    public void removeByApplication(String applicationID) throws WebOSBOException {
        // Deletes every variant whose applicationID equals the argument, whatever its type.
        remove(new QueryImpl().field("applicationID").equal(applicationID));
    }

    @Override
    public SearchDTO<Variant> queryByApplication(String applicationID) throws WebOSBOException {
        // Unlike the query in configReload, this one passes certificate to retrievedFields with
        // false, and so does the two-argument overload below.
        return query(
                (QueryImpl) new QueryImpl().field("applicationID").equal(applicationID).retrievedFields(false, "certificate"));
    }

    @Override
    public SearchDTO<Variant> queryByApplication(String applicationID, String variantType) throws WebOSBOException {
        return query((QueryImpl) new QueryImpl().field("applicationID").equal(applicationID).field("type").equal(variantType)
                .retrievedFields(false, "certificate"));
    }

    @Override
    protected Class<Variant> getClassConvetor() {
        return Variant.class;
    }

    @Override
    public void broadcast(Object message) {
        // Any non-null message causes a full reload. The payload itself is never inspected.
        if (message != null) {
            configReload();
        }
    }

    @Override
    public void configReload() {
        // Variants of any other type are never loaded here, so they are never registered.
        SearchDTO<Variant> values = query(
                new QueryImpl().field("type").in(Arrays.asList(VariantType.ANDROID.name(), VariantType.IOS.name(), VariantType.VIDEOIOS.name())));
        // When nothing matches, the method returns without calling any manager, and earlier
        // registrations are left as they were.
        if (values == null || values.getTotal() <= 0)
            return;

        for (Variant variant : values.getItems()) {
            byte[] certificate = variant.getCertificate();
            try {
                // Types are compared case-insensitively. An iOS or video-iOS variant with null or
                // empty certificate bytes matches no branch and is skipped without a log line.
                if (VariantType.IOS.name().equalsIgnoreCase(variant.getType()) && certificate != null && certificate.length > 0) {
                    APNsManager.INSTANCE.apns().register(certificate, variant.getPassphrase(), variant.isProduction());
                } else if (VariantType.VIDEOIOS.name().equalsIgnoreCase(variant.getType()) && certificate != null && certificate.length > 0) {
                    APNsVideoManager.INSTANCE.apns().register(certificate, variant.getPassphrase(), variant.isProduction());
                } else if (VariantType.ANDROID.name().equalsIgnoreCase(variant.getType())) {
                    if (certificate != null && certificate.length > 0) {
                        // The FCM identifier is the project number when it is non-empty, otherwise
                        // the Google key. For example, projectNumber "" and googleKey "k" register
                        // under "k".
                        FCMManager.INSTANCE.fcm().register(
                                StringUtils.hasLength(variant.getProjectNumber()) ? variant.getProjectNumber() : variant.getGoogleKey(),
                                certificate);
                    } else if (StringUtils.hasLength(variant.getGoogleKey())) {
                        // The GCM key path is taken only when an Android variant has no
                        // certificate bytes. A missing endpoint falls back to the name of
                        // Endpoint.FCM.
                        if (StringUtils.hasLength(variant.getEndpoint())) {
                            GCMManager.INSTANCE.gcm().setGoogleKey(variant.getGoogleKey(), variant.getEndpoint());
                        } else {
                            GCMManager.INSTANCE.gcm().setGoogleKey(variant.getGoogleKey(), Endpoint.FCM.name());
                        }
                    }
                }
            } catch (Throwable t) {
                // Because each variant is caught separately, one failing registration is logged by
                // name and the loop goes on to the rest.
                logger.error("Device {} configure fail.", variant.getName(), t);
            }
        }
    }

    @Override
    public void removeInvalidateDevice(String variantID, String oldToken, String newToken) {
        InstallationBO installationBO = WebContext.INSTANCE.cache().getBean(InstallationBO.class);
        // If newToken is non-empty and some installation under this variant still holds oldToken,
        // that token is replaced in place and nothing is deleted. With no new token, or no match,
        // the installations for oldToken are removed.
        if (StringUtils.hasLength(newToken)) {
            Query query = (Query) new QueryImpl().field("variantID").equal(variantID).field("deviceToken").equal(oldToken);
            if (installationBO.count((QueryImpl) query) > 0) {
                installationBO.update((UpdateImpl) new UpdateImpl().set("deviceToken", newToken), (QueryImpl) query);
                return;
            }
        }
        installationBO.removeByDeviceToken(variantID, oldToken);
    }

    @Override
    public void init() {
        // The indexes are created before configReload runs its type query.
        ensureIndex("type");
        ensureIndex("variantID,secret");
        ensureIndex("applicationID,type");
        configReload();
    }

    @Override
    public void release() {
        // Only the GCM and FCM managers are closed here. The APNs managers are not touched.
        GCMManager.INSTANCE.gcm().close();
        FCMManager.INSTANCE.fcm().close();
    }
}
