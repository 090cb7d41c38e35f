/*
 * Stores activity-stream records for the CloudSocial content context and handles adding,
 * commenting, policy propagation, removal, likes, visibility-checked loading and paged searches.
 * Visibility is decided by a grouped query that SocialUtil.joinQueryBuilder extends with user and
 * policy conditions, then run through rawLookups against member-list. Both paged searches work in
 * two steps: first they collect the ids of the visible activities for the requested page, then
 * they load those full records sorted by lastUpdate and restore the overall total. Comments,
 * binaries and like marks are reached through the injected ActivityCommentBO. init creates the
 * indexes these queries filter on and registers redirect paths for the wall and invitation pages.
 */
package com.inet.xportal.social.bo;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.data.FirmMemberDTO;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.social.data.EventType;
import com.inet.xportal.social.data.PolicyConstraint;
import com.inet.xportal.social.data.SocialBase;
import com.inet.xportal.social.data.SocialDTO;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;

@Named("SocialActivityStreamBO")
public class ActivityStreamBO extends MagicContentBO<ActivityStream> implements
        BeanInitiateInvoke
{

    @Inject
    private ActivityCommentBO commentBO;

    @Inject
    private RedirectMapBO redirectBO;

    /**
     * Returned by childrenConvertMap to the base class. It pairs each nested list field of an
     * activity with the element type it is converted to: attachments become FileDTO and policies
     * become PolicyConstraint.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static
    {
        childrenConvert.put("attachments", FileDTO.class);
        childrenConvert.put("policies", PolicyConstraint.class);
    }

    @Inject
    protected ActivityStreamBO(@ContentContext(context = "CloudSocial") MagicContentBF bf)
    {
        super(bf, "activity-stream");
    }

    public ActivityCommentBO getCommentBO()
    {
        return commentBO;
    }

    public ActivityBinaryBO getBinaryBO()
    {
        return getCommentBO().getBinaryBO();
    }

    public ActivityMarkBO getActivityMarkBO()
    {
        return getCommentBO().getActivityMarkBO();
    }

    @Override
    public String add(ActivityStream activity) throws WebOSBOException
    {
        // Add is deduplicated per context. When both application and contextID are set, an
        // existing activity with the same organId, application and contextID is reused, and its
        // uuid is returned instead of inserting a second record. For example, two adds for the
        // same application and context both return the first uuid. When either key is empty, the
        // activity goes straight to super.add.
        if (StringUtils.hasLength(activity.getContextID()) && StringUtils.hasLength(activity.getApplication())) {
            ActivityStream find = super.load(new QueryImpl()
                    .field("organId").equal(activity.getOrganId())
                    .field("application").equal(activity.getApplication())
                    .field("contextID").equal(activity.getContextID()));
            if (find != null) {
                return find.getUuid();
            }
        }
        return super.add(activity);
    }

    /**
     * Stamps the comment; saves it when the flag is set, otherwise removes the listed
     * attachments. The comment policies are copied onto the activity as inherited.
     */
    public void createComment(ActivityStream activity, ActivityComment comment, String removeJSON, boolean attachmentChanged)
    {
        // The two timestamps come from separate clock reads, so they can differ by a millisecond.
        // Nothing in this method saves the activity, so the new lastUpdate and any inherited
        // policies stay in memory until the caller persists the activity.
        comment.setPosted(System.currentTimeMillis());
        activity.setLastUpdate(System.currentTimeMillis());
        if (attachmentChanged) {
            // The activity uuid is set before the comment is stored, so the saved comment is
            // linked to its activity.
            comment.setActivityID(activity.getUuid());
            String commentUuid = getCommentBO().add(comment);
            comment.setUuid(commentUuid);
        } else if (StringUtils.hasLength(removeJSON)) {
            // removeJSON is a comma-separated list of attachment ids; for example "a,b" becomes
            // ["a","b"].
            getCommentBO().binaryRemoveWithoutSave(comment, CollectionUtils.asList(removeJSON.split(",")));
        }

        // Only policies the activity does not already contain, by PolicyConstraint equality, are
        // added. They are added as copies flagged inherit, so updatePolicy can tell them apart
        // from the activity's own policies.
        for (PolicyConstraint c : comment.getPolicies()) {
            if (!activity.getPolicies().contains(c)) {
                PolicyConstraint inherit = c.copy();
                inherit.setInherit(true);
                activity.getPolicies().add(inherit);
            }
        }
    }

    /**
     * remove attachment from the activity attachment list
     *
     * @param activity
     * @param removeUuids
     * @throws WebOSBOException
     */
    public void binaryRemoveWithoutSave(ActivityStream activity, List<String> removeUuids) throws WebOSBOException
    {
        // Each matched attachment's binary is deleted immediately, but the shortened attachment
        // list is not saved here. Matching uses gridfsUUID, while the binary is removed by the
        // FileDTO uuid. The i-- re-checks the slot after a removal. For example, with [A,B] and
        // both ids listed, A is removed at index 0, i goes to -1 and then back to 0, and B, now at
        // index 0, is removed too.
        for (int i = 0; i < activity.getAttachments().size(); i++) {
            FileDTO temp = activity.getAttachments().get(i);
            if (removeUuids.contains(temp.getGridfsUUID())) {
                removeAttachmentWithoutSave(temp);
                activity.getAttachments().remove(i);
                i--;
            }
        }
    }

    public String updatePolicy(ActivityStream activity, boolean propagate) throws WebOSBOException
    {
        // The whole activity is saved first. When propagation is asked for, only the activity's
        // own (non-inherit) policies are passed to the comments, so copies that came up from
        // comments are not pushed back down.
        super.update(activity.getUuid(), activity);
        if (propagate) {
            List<PolicyConstraint> constraints = new ArrayList<>();
            for (PolicyConstraint policy : activity.getPolicies()) {
                if (!policy.isInherit()) {
                    constraints.add(policy);
                }
            }
            getCommentBO().policyInherited(activity.getUuid(), constraints);
        }
        return activity.getUuid();
    }

    public void removeActivity(ActivityStream activity, FirmMemberDTO owner)
    {
        // A null activity is ignored. Otherwise the binaries stored under the activity uuid as
        // folder, its comments, the "activity#<uuid>" message for the owner and its marks are
        // removed, and only then the activity record itself.
        if (activity != null) {
            getBinaryBO().removeByFolder(activity.getUuid());
            getCommentBO().removeByActivity(activity.getUuid());
            MngmFactoryManager.INSTANCE.service().messageRemove("activity#" + activity.getUuid(), owner);
            getActivityMarkBO().removeByMessage(activity.getUuid());
            super.remove(activity.getUuid());
        }
    }

    public void removeAttachmentWithoutSave(FileDTO dto) throws WebOSBOException
    {
        getBinaryBO().remove(dto.getUuid());
    }

    public void removeComment(ActivityStream activity, ActivityComment comment, String userCode) throws WebOSBOException
    {
        // Only the comment's creator can remove it; any other userCode does nothing. If the
        // comment's policies were not inherited, the activity is saved again as it stands, without
        // propagating to other comments.
        if (activity != null && comment.getCreator().equals(userCode)) {
            commentBO.remove(comment);
            if (!comment.isPolicyInherit()) {
                updatePolicy(activity, false);
            }
        }
    }

    public void like(SocialBase activity, String userCode) throws WebOSBOException
    {
        // Likes are marks keyed by the activity uuid and the user code; unlike below clears the
        // same key.
        commentBO.getActivityMarkBO().markAsLike(activity.getUuid(), userCode);
    }

    public void unlike(SocialBase activity, String userCode) throws WebOSBOException
    {
        commentBO.getActivityMarkBO().markAsUnlike(activity.getUuid(), userCode);
    }

    public ActivityStream loadVisible(String uuid, String organId, String userCode, List<String> friendCodes)
            throws WebOSBOException
    {
        // The friend codes act as the policy codes of the check. Because the type is null,
        // visibleActivity only accepts MESSAGE activities, so a uuid naming an ANNOUNCEMENT
        // returns null here.
        Query<JSONDB> checkActivity = new QueryImpl().field("organId").equal(organId)
                .field("_id").equal(BaseDBStore.getId(uuid));
        // check activity is visible to user
        if (visibleActivity(checkActivity, organId, userCode, null, friendCodes)) {
            return super.load(uuid);
        } else {
            return null;
        }
    }

    public ActivityStream loadVisible(String organId, String userCode, String application, String contextID,
            List<String> friendCodes) throws WebOSBOException
    {
        // This query is changed by visibleActivity (type, group, join, limit), so a fresh query
        // with the same three conditions is built for the actual load.
        Query<JSONDB> checkActivity = new QueryImpl().field("organId").equal(organId)
                .field("application").equal(application)
                .field("contextID").equal(contextID);
        if (StringUtils.hasLength(userCode)) {
            if (visibleActivity(checkActivity, organId, userCode, null, friendCodes)) {
                return super.load(new QueryImpl()
                        .field("organId").equal(organId)
                        .field("application").equal(application)
                        .field("contextID").equal(contextID));
            } else {
                return null;
            }
        } else {
            // without a user only published activity is returned
            checkActivity.field("published").equal(true);
            // This path adds no type filter and no member join; the published flag is the only
            // extra condition.
            return super.load((QueryImpl) checkActivity);
        }
    }

    public SearchDTO<ActivityStream> search(String organId, String application, String contextID, String userCode, List<String> types,
            List<String> policyCodes, int offset, int limit) throws WebOSBOException
    {
        // An empty creator means the creator filter is skipped.
        return search(organId, application, contextID, userCode, "", types, policyCodes, offset, limit);
    }

    /**
     * As above; a non-empty creator keeps only the activities that user created.
     */
    public SearchDTO<ActivityStream> search(String organId, String application, String contextID, String userCode, String creator,
            List<String> types, List<String> policyCodes, int offset, int limit) throws WebOSBOException
    {
        // The ids come back already paged and ordered by lastUpdate, and getTotal counts every
        // visible activity, not just this page.
        SocialDTO searchResult = visibleActivities(organId, application, contextID, userCode, creator, types,
                policyCodes, offset, limit);
        // When no activity is visible the result is null rather than an empty SearchDTO.
        if (CollectionUtils.isEmpty(searchResult.getItems())) {
            return null;
        } else {
            Query<JSONDB> query = new QueryImpl()
                    .field("_id").in(searchResult.getItems())
                    .order("-lastUpdate");

            // The id filter returns only the page's records, so their own total is at most the
            // page size.
            SearchDTO<ActivityStream> result = super.query((QueryImpl) query);
            if (result != null && result.getTotal() > 0) {
                // The overall total from the visibility step replaces the page count. For example,
                // with 45 visible activities and limit 10, the result holds 10 items and a total
                // of 45.
                result = new SearchDTO<>(result.getItems(), searchResult.getTotal());
            }
            return result;
        }
    }

    public SearchDTO<ActivityStream> announcement(String organId, String userCode, List<String> policyCodes,
            int offset, int limit) throws WebOSBOException
    {
        // Same two-step flow as search, with the type fixed to ANNOUNCEMENT. Application and
        // context are empty, so they are not filtered.
        SocialDTO searchResult = visibleActivities(organId, userCode,
                CollectionUtils.asList(EventType.ANNOUNCEMENT.name()),
                policyCodes, offset, limit);
        if (CollectionUtils.isEmpty(searchResult.getItems())) {
            return null;
        } else {
            Query<JSONDB> query = new QueryImpl()
                    .field("_id").in(searchResult.getItems())
                    .order("-lastUpdate");

            SearchDTO<ActivityStream> result = super.query((QueryImpl) query);
            if (result != null && result.getTotal() > 0) {
                result = new SearchDTO<>(result.getItems(), searchResult.getTotal());
            }
            return result;
        }
    }

    public SearchDTO<ActivityComment> comments(String activityId, String organId, List<String> friendCodes,
            String userCode, int offset, int limit) throws WebOSBOException
    {
        // The id, organ, user and friend codes are passed to the comment search in its own
        // parameter order.
        return commentBO.search(activityId, organId, userCode, friendCodes, offset, limit);
    }

    public SearchDTO<ActivityComment> comments(List<String> activities, String organId, List<String> friendCodes,
            String userCode) throws WebOSBOException
    {
        return commentBO.search(activities, organId, userCode, friendCodes);
    }

    public SearchDTO<ActivityComment> comments(String organId, int offset, int limit) throws WebOSBOException
    {
        // Lists an organ's published comments with paging and no user or friend filter.
        return commentBO.publishedComments(organId, offset, limit);
    }

    public long commentsCount(String activityId, String organId, String userCode, List<String> friendCodes)
            throws WebOSBOException
    {
        return commentBO.count(activityId, organId, userCode, friendCodes);
    }

    public Map<String, Integer> commentsCount(List<String> activityIDs, String organId, String userCode,
            List<String> friendCodes) throws WebOSBOException
    {
        return commentBO.count(activityIDs, organId, userCode, friendCodes);
    }

    @Override
    protected Class<ActivityStream> getClassConvetor()
    {
        return ActivityStream.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap()
    {
        return childrenConvert;
    }

    public boolean visibleActivity(String activity, String organId, String userCode, EventType type, List<String> policyCodes)
            throws WebOSBOException
    {
        // Matches a single activity by organ and id before applying the shared visibility
        // conditions.
        Query<JSONDB> checkActivity = new QueryImpl()
                .field("organId").equal(organId)
                .field("_id").equal(BaseDBStore.getId(activity));
        return visibleActivity(checkActivity, organId, userCode, type, policyCodes);
    }

    public boolean visibleActivity(Query<JSONDB> checkActivity, String organId, String userCode, EventType type, List<String> policyCodes)
            throws WebOSBOException
    {
        // A null type limits the check to MESSAGE activities.
        if (type != null) {
            checkActivity.field("type").equal(type.name());
        } else {
            checkActivity.field("type").equal(EventType.MESSAGE.name());
        }
        // The caller's query object is changed in place here, so it cannot be reused unchanged
        // afterwards.
        checkActivity.group(GroupOperator.NONE, new String[]
        {
            "_id"
        });
        // The join conditions for the user and policy codes are added to the same query before the
        // lookup runs.
        SocialUtil.joinQueryBuilder(checkActivity, true, organId, userCode, policyCodes);
        // One row is enough to prove visibility.
        checkActivity.limit(1);
        // The lookup joins against member-list, the collection MemberListBO stores into, using the
        // field names listed in the spec.
        SearchResult result = super.rawLookups((QueryImpl) checkActivity, new String[][]
        {
            new String[]
            {
                "member-list", "policies.frcode", "frcode", "foriegn"
            }
        });
        // The activity is visible exactly when the joined query yields at least one row.
        return (result != null && result.getTotal() > 0);
    }

    public SocialDTO visibleActivities(String organId, String userCode, List<String> types,
            List<String> policyCodes, int offset, int limit) throws WebOSBOException
    {
        return visibleActivities(organId, "", "", userCode, types, policyCodes, offset, limit);
    }

    public SocialDTO visibleActivities(String organId, String application, String context, String userCode, List<String> types,
            List<String> policyCodes, int offset, int limit) throws WebOSBOException
    {
        return visibleActivities(organId, application, context, userCode, "", types, policyCodes, offset, limit);
    }

    public SocialDTO visibleActivities(String organId, String application, String context, String userCode, String creator,
            List<String> types, List<String> policyCodes, int offset, int limit) throws WebOSBOException
    {
        // Rows are grouped by _id and lastUpdate. The grouped key sits under _id, which is why the
        // sort field is _id.lastUpdate, newest first.
        Query<JSONDB> activityJoin = new QueryImpl().field("organId").equal(organId)
                .group(new String[]{"_id", "lastUpdate"})
                .order("-_id.lastUpdate");
        // With no types given, the search defaults to MESSAGE, ANNOUNCEMENT and LOCALNEWS.
        if (CollectionUtils.isEmpty(types)) {
            activityJoin.field("type").in(
                    Arrays.asList(EventType.MESSAGE.name(), EventType.ANNOUNCEMENT.name(), EventType.LOCALNEWS.name()));
        } else {
            activityJoin.field("type").in(types);
        }
        if (StringUtils.hasLength(application)) {
            activityJoin.field("application").equal(application);
            // The context filter only applies when an application is also given.
            if (StringUtils.hasLength(context)) {
                activityJoin.field("contextID").equal(context);
            }
        }
        if (StringUtils.hasLength(creator)) {
            activityJoin.field("creator").equal(creator);
        }
        SocialUtil.joinQueryBuilder(activityJoin, true, organId, userCode, policyCodes);
        // An offset of 0 is applied and a negative one is skipped. A limit of 0 or less leaves the
        // page unbounded.
        if (offset >= 0) {
            activityJoin.offset(offset);
        }
        if (limit > 0) {
            activityJoin.limit(limit);
        }
        SearchResult result = super.rawLookups((QueryImpl) activityJoin, new String[][]
        {
            new String[]
            {
                "member-list", "policies.frcode", "frcode", "foriegn"
            }
        });
        List<ObjectId> activities = new ArrayList<>();
        if (result != null && result.getTotal() > 0) {
            for (JSONDB item : (List<JSONDB>) result.getItems()) {
                // Each grouped row's _id is a Document that holds the activity's own _id.
                activities.add(((Document) item.get("_id")).getObjectId("_id"));
            }
        }
        // A null lookup result gives an empty id list with total 0.
        return new SocialDTO(activities, result == null ? 0 : result.getTotal());
    }

    @Override
    public void init()
    {
        // The indexes cover the field combinations used by the dedupe, visibility and search
        // queries above.
        ensureIndex("organId,type,creator");
        ensureIndex("organId,type,published");
        ensureIndex("organId,type,policies.frcode,policies.policy");
        ensureIndex("organId,application,contextID,type,creator");
        ensureIndex("organId,application,contextID,type,published");
        ensureIndex("organId,application,contextID,type,policies.frcode,policies.policy");
        ensureIndex("organId,lastUpdate,type,application,contextID,creator");
        ensureIndex("organId,lastUpdate,type,application,contextID,published");
        ensureIndex("organId,lastUpdate,policies.frcode,policies.policy,type,application,contextID");

        // Four redirect entries are registered for the current site. Two paths map to the activity
        // wall and two to the invitation list.
        RedirectMapModel activityWall = new RedirectMapModel();
        activityWall.setSite(WebContext.INSTANCE.cache().getSiteID());
        activityWall.setFrompath("MOBILE_SOCIAL_ACTIVITY_WALL");
        activityWall.setTopath("social/activity/wall");
        redirectBO.add(activityWall);

        RedirectMapModel offsiteActivityWall = new RedirectMapModel();
        offsiteActivityWall.setSite(WebContext.INSTANCE.cache().getSiteID());
        offsiteActivityWall.setFrompath("SOCIAL_ACTIVITY_WALL");
        offsiteActivityWall.setTopath("social/activity/wall");
        redirectBO.add(offsiteActivityWall);

        RedirectMapModel invitationWall = new RedirectMapModel();
        invitationWall.setSite(WebContext.INSTANCE.cache().getSiteID());
        invitationWall.setFrompath("INVITATION_LIST");
        invitationWall.setTopath("social/invitation/mylist");
        redirectBO.add(invitationWall);

        RedirectMapModel offsiteInvitationWall = new RedirectMapModel();
        offsiteInvitationWall.setSite(WebContext.INSTANCE.cache().getSiteID());
        offsiteInvitationWall.setFrompath("MOBILE_INVITATION_LIST");
        offsiteInvitationWall.setTopath("social/invitation/mylist");
        redirectBO.add(offsiteInvitationWall);
    }

}
