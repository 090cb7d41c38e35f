/*
 * Turns MsCore status messages into calls to the MsCore system for one task request and additional
 * package. delivery checks the message, loads the request and package, and builds a ticket from
 * them. It then needs both an MsCore token for the ticket's firm and the user's profile. It keeps
 * one briefcase record per firm, request and package, and stores on it the raw response and a
 * success time for each submit, update or delete call. Update and delete only run once a
 * successful submit has stored an MsCore id on that briefcase.
 */
package com.inet.xportal.frameapi.service;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.TicketDTO;
import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.frameapi.bo.MsCoreBriefcaseBO;
import com.inet.xportal.frameapi.bo.MsCoreTokenBO;
import com.inet.xportal.frameapi.bo.MsCoreUtilBO;
import com.inet.xportal.frameapi.data.MsCorePackage;
import com.inet.xportal.frameapi.model.MsCoreBriefcase;
import com.inet.xportal.frameapi.model.MsCoreToken;
import com.inet.xportal.framecore.message.MsCoreMessage;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered by name and bound to MsCoreMessage events, so the event framework hands each such
 * message to delivery.
 */
@Named("MsCoreEventService")
@XPortalEvent(clazz = MsCoreMessage.class)
public class MsCoreEventService implements EventProvider<MsCoreMessage> {

    protected static final Logger logger = LoggerFactory.getLogger(MsCoreEventService.class);

    /**
     * Injected business objects for loading requests, packages, profiles, tokens and briefcases,
     * and for the remote MsCore calls.
     */
    @Inject
    private TaskRequestBO requestBO;
    @Inject
    private AdditionalPackageBO packageBO;
    @Inject
    private ExpwayUtilBO expwayUtilBO;
    @Inject
    private MsCoreTokenBO msCoreTokenBO;
    @Inject
    private MsCoreBriefcaseBO msCoreBriefcaseBO;
    @Inject
    private MsCoreUtilBO msCoreUtilBO;

    @Override
    public void delivery(MsCoreMessage message) {
        logger.debug("MSCore event service delivery message {}", message);
        // A null message, or one missing the request id, package id or status, is dropped after a
        // debug log, with no state change.
        if (message == null) {
            return;
        }
        if (!StringUtils.hasLength(message.getRequestID())) {
            logger.debug("RequestId is missed!");
            return;
        }
        if (!StringUtils.hasLength(message.getAdditionalID())) {
            logger.debug("AdditionalID is missed!");
            return;
        }
        if (!StringUtils.hasLength(message.getStatus())) {
            logger.debug("Message is not status!");
            return;
        }

        TaskRequest request = requestBO.load(message.getRequestID());
        logger.debug("found task request {}: {}", message.getRequestID(), request);

        AdditionalPackage ap = packageBO.load(message.getAdditionalID());
        logger.debug("found additional package {}: {}", message.getAdditionalID(), ap);

        // The ticket is built from whatever the two loads returned; when it comes back null, the
        // method ends without sending or storing anything.
        TicketDTO dto = PackageUtil.ticketBuilder(request, ap);

        logger.debug("message status {} && ticket builder {}", message.getStatus(), dto);

        if (dto != null) {

            UserProfile profile = expwayUtilBO.userProfile(dto.getProfileID());
            logger.debug("load user profile {}: {}", dto.getProfileID(), profile);

            // The token is looked up by the ticket's firm, so a firm with no stored token never
            // reaches MsCore.
            MsCoreToken token = msCoreTokenBO.loadByOrgan(dto.getFirmUUID());
            logger.debug("found token {} mscore of firm {}", token, dto.getFirmUUID());

            if ((token == null) || (profile == null)) {
                logger.warn("Message can't condition send to MsCore System");
                return;
            }

            MsCoreBriefcase briefcase = new MsCoreBriefcase();
            briefcase.setFirmID(dto.getFirmUUID());
            briefcase.setFirmName(dto.getFirmName());
            briefcase.setRequestID(message.getRequestID());
            briefcase.setAdditionalID(message.getAdditionalID());

            // The stored copy (the one already kept for this firm, request and package, or the new
            // one) is loaded back, so later updates go through that record.
            MsCoreBriefcase loadedBriefcase = msCoreBriefcaseBO.addLoad(briefcase, "firmID", "requestID", "additionalID");

            logger.debug("Found briefcase {}: {}", loadedBriefcase.getUuid(), loadedBriefcase);

            // The test passes when the status is a substring of the constant, not only when it
            // equals it. For example, "MSCORE_SUBMIT" passes only here, while "MSCORE_" would pass
            // all three checks and run every branch in order.
            if ("MSCORE_SUBMIT".contains(message.getStatus())) {

                MsCorePackage mcp = createMsCorePackage(token, dto, profile);

                loadedBriefcase.setPkgData(mcp);

                // The raw response is kept even when it reports failure or is not JSON, so the
                // briefcase shows what MsCore answered.
                String s = msCoreUtilBO.submitInstance(mcp);

                loadedBriefcase.setSubmitResult(s);

                try {
                    JSONObject object = JSONObject.fromObject(s);
                    // On success the time of submission is set, and the response's msg is kept as
                    // the MsCore id that later update and delete calls target.
                    if ("SUCCESS".contains(object.getString("status"))) {
                        loadedBriefcase.setSubmit(System.currentTimeMillis());
                        loadedBriefcase.setMsCoreID(object.getString("msg"));
                    }
                } catch (Throwable e) {
                    // A parse failure is only logged; the briefcase is still saved below with the
                    // package data and raw result.
                    logger.warn("Can't parser json {}", e);
                }

                msCoreBriefcaseBO.update(loadedBriefcase.getUuid(), loadedBriefcase);

            }

            if ("MSCORE_UPDATE".contains(message.getStatus())) {

                // Without a stored MsCore id there is no remote instance to change, so nothing is
                // sent and the briefcase is left as loaded.
                if (StringUtils.hasLength(loadedBriefcase.getMsCoreID())) {

                    MsCorePackage mcp = createMsCorePackage(token, dto, profile);

                    // Setting the uuid on the package data makes the call act on the instance
                    // created by the earlier submit.
                    mcp.getData().setUuid(loadedBriefcase.getMsCoreID());

                    String s = msCoreUtilBO.updateInstance(mcp);

                    loadedBriefcase.setUpdateResult(s);

                    try {
                        if ("SUCCESS".contains(JSONObject.fromObject(s).getString("status"))) {
                            loadedBriefcase.setUpdated(System.currentTimeMillis());
                        }
                    } catch (Throwable e) {
                        logger.warn("Can't parser json {}", e);
                    }

                    msCoreBriefcaseBO.update(loadedBriefcase.getUuid(), loadedBriefcase);

                }

            }

            if ("MSCORE_DELETE".contains(message.getStatus())) {

                // Same rule as update: delete needs the MsCore id from a successful submit.
                if (StringUtils.hasLength(loadedBriefcase.getMsCoreID())) {

                    MsCorePackage mcp = createMsCorePackage(token, dto, profile);

                    mcp.getData().setUuid(loadedBriefcase.getMsCoreID());

                    String s = msCoreUtilBO.deleteInstance(mcp);

                    loadedBriefcase.setDeletedResult(s);

                    try {
                        if ("SUCCESS".contains(JSONObject.fromObject(s).getString("status"))) {
                            loadedBriefcase.setDeleted(System.currentTimeMillis());
                        }
                    } catch (Throwable e) {
                        logger.warn("Can't parser json {}", e);
                    }

                    msCoreBriefcaseBO.update(loadedBriefcase.getUuid(), loadedBriefcase);

                }

            }

        }

    }

    /**
     * A new package is built from the token, ticket and profile on each call, so each branch sends
     * its own instance.
     */
    private MsCorePackage createMsCorePackage(MsCoreToken token, TicketDTO dto, UserProfile profile) {
        MsCorePackage mcp = new MsCorePackage(token, dto, profile);

        logger.debug("MsCorePackage {}", mcp.toString());

        return mcp;
    }

}
