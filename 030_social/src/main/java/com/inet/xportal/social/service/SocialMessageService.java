/*
 * Turns incoming SocialMessage events into activity stream entries. delivery checks the message,
 * then fills an ActivityStream with application, organisation, creator, text, alias and type. It
 * maps each listed member to a COMPANY policy when the code is one of the units from departments,
 * or to an INDIVIDUAL policy once firmMember has accepted or registered them. Image ids become
 * file attachments. socialMessage then stores the stream as new, or appends it as a comment to the
 * stream already kept for the same organisation, application and contextID.
 */
package com.inet.xportal.social.service;

import com.inet.xportal.cloud.message.SocialMessage;
import com.inet.xportal.module.web.plugin.PluginFirmUtilBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.social.bo.ActivityStreamBO;
import com.inet.xportal.social.bo.MemberListBO;
import com.inet.xportal.social.data.EventType;
import com.inet.xportal.social.data.PolicyConstraint;
import com.inet.xportal.social.data.PolicyType;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.social.model.MemberList;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("SocialMessageService")
@XPortalEvent
public class SocialMessageService implements EventProvider<SocialMessage> {

    private final static Logger logger = LoggerFactory.getLogger(SocialMessageService.class);

    @Inject
    private ActivityStreamBO activityBO;

    @Inject
    private PluginFirmUtilBO utilBO;

    @Inject
    private MemberListBO memberBO;


    /**
     * Returns true on every path, so it never rejects anyone. An existing member-list entry under
     * owner input, or firm membership in organId, is enough. Otherwise usercode is added to
     * input's member list with APPLICATION policy and category, showing their full name or, if
     * there is none, the usercode itself. Errors from the first lookup are swallowed so that the
     * later checks still run.
     */
    private boolean firmMember(String organId, String input, String usercode) {
        try {
            if (this.memberBO.existedMember(input, usercode)) {
                return true;
            }
        } catch (Throwable ex) {
            // Ignore.
        }
        if (this.utilBO.firmMember(organId, usercode)) {
            return true;
        }
        MemberList member = new MemberList();
        member.setOwnercode(input);
        member.setUsercode(usercode);
        String fullname = MemberManager.INSTANCE.getFullname(usercode);
        if (!StringUtils.hasLength(fullname)) {
            fullname = usercode;
        }
        member.setFullname(fullname);
        member.setPolicy(PolicyType.APPLICATION.name());
        member.setCategory(PolicyType.APPLICATION.name());
        this.memberBO.add(member);
        return true;
    }

    /**
     * Maps organisational unit codes to display values for organId. A failed or null lookup gives
     * an empty map, and organId is then put in with COMPANY as its value, overwriting any entry it
     * had, so the result always holds at least organId. The keys decide which members get COMPANY
     * policies and are later passed on as frcodes.
     */
    private Map<String, String> departments(String organId) {
        Map<String, String> frcodes = null;
        try {
            frcodes = this.utilBO.proxyMngm().listAll(organId);
        } catch (Exception e) {
        }
        if (frcodes == null) {
            frcodes = new HashMap<>();
        }
        frcodes.put(organId, PolicyType.COMPANY.name());
        return frcodes;
    }

    /**
     * If no stream matches on organisation, application and contextID, the new one is stored and
     * takes the returned id as its uuid. Otherwise the message is added as a comment on the
     * existing stream, but only when visibleActivity reports true for the creator, the existing
     * stream's type and frcodes. When it reports false, nothing is saved.
     */
    private void socialMessage(final ActivityStream streamBean, final List<String> frcodes) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("organId").equal(streamBean.getOrganId()).field("application").equal(streamBean.getApplication()).field("contextID").equal(streamBean.getContextID());
        ActivityStream activityStreamBean = this.activityBO.load((QueryImpl<JSONDB>) query);
        if (activityStreamBean == null) {
            String activity = this.activityBO.add(streamBean);
            streamBean.setUuid(activity);
        } else {
            final boolean unpublished = this.activityBO.visibleActivity(query, streamBean.getOrganId(), streamBean.getCreator(), EventType.valueOf(activityStreamBean.getType()), frcodes);
            if (unpublished) {
                ActivityComment activityComment = new ActivityComment();
                activityComment.copy(streamBean);
                activityComment.setActivityID(activityStreamBean.getUuid());
                activityComment.setAlias(streamBean.getAlias());
                // A comment without its own policies gets copies of the stream's non-inherited
                // policies, so it carries the same audience.
                if (CollectionUtils.isEmpty(activityComment.getPolicies())) {
                    SocialUtil.copyPolicies(activityStreamBean.getPolicies(), activityComment.getPolicies());
                }
                this.activityBO.createComment(activityStreamBean, activityComment, null, true);
                this.activityBO.update(activityStreamBean.getUuid(), activityStreamBean);
            }
        }
    }

    @Override
    public void delivery(final SocialMessage message) {
        logger.debug("SocialMessage {} is added.", message);
        // Messages without members, contextID, application or text are dropped silently, and no
        // stream is created for them.
        if (message == null || CollectionUtils.isEmpty(message.getMembers()) || !StringUtils.hasLength(message.getContextID()) || !StringUtils.hasLength(message.getApplication()) || !StringUtils.hasLength(message.getMessage())) {
            return;
        }
        ActivityStream streamBean = new ActivityStream();
        if (StringUtils.hasLength(message.getApplication())) {
            streamBean.setApplication(message.getApplication());
        } else {
            streamBean.setApplication(WebContext.INSTANCE.cache().getApplication());
        }
        streamBean.setContextID(message.getContextID());
        // With no organId in the message, it is taken from the organisation of the current web
        // context.
        if (StringUtils.hasLength(message.getOrganId())) {
            streamBean.setOrganId(message.getOrganId());
        } else {
            streamBean.setOrganId(OrganizationManager.INSTANCE.getOrganId(WebContext.INSTANCE.cache().getWebContext()));
        }
        streamBean.setCreator(message.getCreator());
        streamBean.setFullname(message.getFullname());
        streamBean.setMessage(message.getMessage());
        streamBean.setAvataUrl(message.getAvataUrl());
        // For example, codeshare abc gives alias "#abc", and a missing codeshare gives a lone "#".
        if (StringUtils.hasLength(message.getCodeshare())) {
            streamBean.setAlias("#" + message.getCodeshare());
        } else {
            streamBean.setAlias("#");
        }
        // Unknown or empty types fall back to MESSAGE; for example "LOCALNEWS" is kept, while
        // "foo" becomes MESSAGE.
        if (StringUtils.hasLength(message.getType())) {
            try {
                streamBean.setType(EventType.valueOf(message.getType()).name());
            } catch (IllegalArgumentException ex) {
                streamBean.setType(EventType.MESSAGE.name());
            }
        } else {
            streamBean.setType(EventType.MESSAGE.name());
        }

        Map<String, String> organs = this.departments(streamBean.getOrganId());
        // Each member code yields at most one constraint. Organisation unit codes become COMPANY
        // constraints that show the map value, and other codes become INDIVIDUAL constraints that
        // show the user's full name. A constraint already in the list, by its equals, is not added
        // again.
        for (String input : (List<String>) (List) message.getMembers()) {
            PolicyConstraint constraint = new PolicyConstraint();
            // Only non-inherited constraints are kept when copyPolicies later copies the stream's
            // policies onto a comment.
            constraint.setInherit(false);
            // The organs test comes first, so firmMember, which may add a member-list entry, is
            // called only for codes that are not organisation units.
            if (!organs.containsKey(input) && this.firmMember(streamBean.getOrganId(), message.getCreator(), input)) {
                constraint.setPolicy(PolicyType.INDIVIDUAL.name());
                constraint.setFrcode(input);
                if (!streamBean.getPolicies().contains(constraint)) {
                    String fullname = MemberManager.INSTANCE.getFullname(input);
                    if (!StringUtils.hasLength(fullname)) {
                        fullname = input;
                    }
                    constraint.setDisplay(fullname);
                    streamBean.getPolicies().add(constraint);
                }
            } else if (organs.containsKey(input)) {
                constraint.setPolicy(PolicyType.COMPANY.name());
                constraint.setFrcode(input);
                constraint.setDisplay(organs.get(input));
                if (!streamBean.getPolicies().contains(constraint)) {
                    streamBean.getPolicies().add(constraint);
                }
            }
        }
        if (!CollectionUtils.isEmpty(message.getImages())) {
            // Each image id serves as both the storage id and the file name of its attachment.
            for (String gridfsUUID : (List<String>) (List) message.getImages()) {
                FileDTO file = new FileDTO();
                file.setGridfsUUID(gridfsUUID);
                file.setFile(gridfsUUID);
                streamBean.getAttachments().add(file);
            }
        }
        logger.debug("Save message to social.");
        // The organisation keys, including organId itself, become the frcodes for the visibility
        // check.
        this.socialMessage(streamBean, new ArrayList<>(organs.keySet()));
    }
}
