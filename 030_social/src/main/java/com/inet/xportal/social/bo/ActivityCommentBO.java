package com.inet.xportal.social.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.social.data.PolicyConstraint;
import com.inet.xportal.social.data.SocialDTO;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.bson.Document;
import org.bson.types.ObjectId;

/**
 * The ActivityCommentBO define comment BO for activity, binary, or member, etc
 *
 * @see MagicContentBO
 * @see BeanInitiateInvoke
 * 
 */
@Named("SocialActivityCommentBO")
public class ActivityCommentBO extends MagicContentBO<ActivityComment> implements BeanInitiateInvoke {
    /**
     * Binary BO of current comment BO<br/>
     */
    @Inject
    private ActivityBinaryBO binaryBO;
    /**
     * Mark BO of current comment BO
     */
    @Inject
    private ActivityMarkBO markBO;

    /** Indicate the children convert for current model */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    static {
        // Nested "attachments" and "policies" values are converted to these types when a comment
        // is read. The map is static and shared by every instance.
        childrenConvert.put("attachments", FileDTO.class);
        childrenConvert.put("policies", PolicyConstraint.class);
    }

    /**
     * Constructor which is temporary used to inject<br/>
     * 
     * @param bf The CloudSocialBF which has been injected
     */
    @Inject
    protected ActivityCommentBO(@ContentContext(context = "CloudSocial") MagicContentBF bf) {
        super(bf, "activity-comment");
    }

    /**
     * Get the counter part binary BO
     * @return The binary BO
     */
    public ActivityBinaryBO getBinaryBO() {
        return binaryBO;
    }

    /**
     * Get activity-marked bound by comment
     * @return The activity mark BO
     */
    public ActivityMarkBO getActivityMarkBO() {
        return markBO;
    }

    /**
     * Load activity comment by activity, comment, member when it is visible
     * @param activityId The activity ID
     * @param commentId The comment ID
     * @param organId The organ ID
     * @param userCode The user code
     * @param groups The accessible groups
     * @return The ActivityComment entity, otherwise null
     * @throws WebOSBOException The exception will be thrown when query failed
     */
    public ActivityComment load(String activityId, String commentId, String organId, String userCode, List<String> groups)
            throws WebOSBOException {
        // The visibility check runs before the load, so a hidden comment and a missing comment
        // both give null.
        return visibleComment(commentId, activityId, organId, userCode, groups) ? super.load(commentId) : null;
    }

    /**
     * Remove comment binary
     * @param fileDTO The FileDTO object
     * @throws WebOSBOException The exception will be thrown when remove binary failed
     */
    public void removeAttachmentWithoutSave(FileDTO fileDTO) throws WebOSBOException {
        // Removes only the stored binary. The entry stays in the comment's attachment list, and
        // nothing is saved.
        getBinaryBO().remove(fileDTO.getUuid());
    }

    /**
     * Physically remove attachment by uuid
     * @param comment ActivityComment of the binary
     * @param removeAttachments The remove attachments
     * @throws WebOSBOException when delete failed
     */
    public void binaryRemoveWithoutSave(ActivityComment comment, List<String> removeAttachments) throws WebOSBOException {
        // The list is walked by index because matching entries are removed in place. The caller
        // must save the comment afterwards, because only the binary store is changed here.
        for (int i = 0; i < comment.getAttachments().size(); i++) {
            FileDTO fileDTO = comment.getAttachments().get(i);
            if (removeAttachments.contains(fileDTO.getGridfsUUID())) {
                // remove comment bound binary
                removeAttachmentWithoutSave(fileDTO);
                comment.getAttachments().remove(i);
                // Step back after the removal so the element shifted into position i is still
                // checked. For example, removing index 1 from [a, b, c] moves c to index 1.
                i--;
            }
        }
    }

    /**
     * Overridden remove with comment entity<br>
     * 
     * @param comment The comment to remove.
     * @throws WebOSBOException The exception will be thrown when the remove comment failed
     * @see MagicContentBO#remove(String)
     */
    public void remove(ActivityComment comment) throws WebOSBOException {
        // A null comment does nothing. The order is binaries, then likes, then the comment itself,
        // so if an earlier step throws, the comment document is left in place.
        if (comment != null) {
            // Remove binary attached
            SearchDTO<?> binarySearch = getBinaryBO().query(comment.getUuid());
            if (binarySearch != null && binarySearch.getTotal() > 0) {
                getBinaryBO().removeByFolder(comment.getUuid());
            }
            // remove referrer which mark
            getActivityMarkBO().removeByMessage(comment.getUuid());
            // remove comment
            super.remove(comment.getUuid());
        }
    }

    /**
     * Remove comment by activity
     * @param activityID The activity ID
     * @throws WebOSBOException The exception will be thrown when remove comment failed
     */
    public void removeByActivity(String activityID) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("activityID").equal(activityID);
        SearchDTO<ActivityComment> searchResult = super.query((QueryImpl<JSONDB>) query);
        if (searchResult != null && searchResult.getTotal() > 0) {
            List<ActivityComment> comments = searchResult.getItems();
            for (ActivityComment comment : comments) {
                // Each comment is removed one by one through remove(ActivityComment), so its
                // binaries and likes go with it; a bulk delete would leave them behind.
                remove(comment);
            }
        }
    }

    /**
     * Count visible comment by activity ID
     * @param activityId The activity ID
     * @param organId The organ ID
     * @param userCode The user code
     * @param groups The accessible groups
     * @return The total comment found
     * @throws WebOSBOException The exception will be thrown when count comment failed
     */
    public long count(String activityId, String organId, String userCode, List<String> groups) throws WebOSBOException {
        return visibleComment(new QueryImpl<JSONDB>().field("activityID").equal(activityId), organId, userCode, groups);
    }

    /**
     * Count comment by the list of activity ID
     * @param activityIDs List of activity ID
     * @param organId The organ ID
     * @param userCode The user code
     * @param groups The accessible groups
     * @return Map of activity ID as key value and number of comment as value
     * @throws WebOSBOException The exception will be thrown when convert result failed
     */
    @SuppressWarnings("unchecked")
    public Map<String, Integer> count(List<String> activityIDs, String organId, String userCode, List<String> groups)
            throws WebOSBOException {
        @SuppressWarnings("rawtypes")
        Query query = (Query) new QueryImpl().field("activityID").in(activityIDs);
        query.group(GroupOperator.COUNT, new String[] { "activityID" });
        SocialUtil.joinQueryBuilder(query, false, organId, userCode, groups);
        // The member-list lookup spec is the same in every visibility query in this class, so
        // change all of them together. Activities with no visible comment get no entry in the map,
        // not a zero.
        SearchResult result = super.rawLookups((QueryImpl<JSONDB>)query, new String[][] { { "member-list", "policies.frcode", "frcode", "foriegn" } });
        Map<String, Integer> countResult = new HashMap<String, Integer>();
        // Initial the result using map object
        if (result != null && result.getTotal() > 0) {
            for (JSONDB json : (List<JSONDB>)result.getItems()) {
                // append result to map
                countResult.put(((Document)json.get("_id")).getString("activityID"), json.getInteger("count"));
            }
        }
        return countResult;
    }

    /**
     * Search visible comments by activity
     * @param activityId The activity ID
     * @param organId The organ ID
     * @param userCode The user code
     * @param groups The accessible groups
     * @param skip The offset index
     * @param batchSize The size of each offset
     * @return The SearchDTO of ActivityComment
     * @see SearchDTO
     * @throws WebOSBOException The exception will be thrown when find comment failed
     */
    public SearchDTO<ActivityComment> search(String activityId, String organId, String userCode, List<String> groups, int skip, int batchSize)
            throws WebOSBOException {
        SocialDTO socialDTO = visibleComments(organId, activityId, userCode, groups, skip, batchSize);
        if (!CollectionUtils.isEmpty(socialDTO.getItems())) {
            // Reloads the full comments for the visible ids of this page, sorting by "-posted"
            // again because matching by id list gives no order.
            SearchDTO<ActivityComment> query = super.query((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(socialDTO.getItems()).order("-posted"));
            if (query != null && query.getTotal() > 0) {
                // Keeps the visible total from socialDTO, so paging reports every visible comment,
                // not just the size of this page.
                return new SearchDTO<ActivityComment>(query.getItems(), socialDTO.getTotal());
            } else {
                return query;
            }
        } else {
            // Null, not an empty result, when no comment is visible.
            return null;
        }
    }

    /**
     * Search the last comments by the list of activity ID
     * @param activityIDs List of activity ID
     * @param organId The organ ID
     * @param userCode The user code
     * @param groups The accessible groups
     * @return SearchDTO appropriate with comment has been found
     * @see SearchDTO
     * @throws WebOSBOException The exception will be thrown when find comments failed
     */
    @SuppressWarnings("unchecked")
    public SearchDTO<ActivityComment> search(List<String> activityIDs, String organId, String userCode, List<String> groups)
            throws WebOSBOException {
        @SuppressWarnings("rawtypes")
        Query query = ((Query) new QueryImpl().field("activityID").in(activityIDs)).group(GroupOperator.FIRST, new String[] { "uuid", "activityID", "posted" })
                .order("-posted");
        SocialUtil.joinQueryBuilder(query, false, organId, userCode, groups);
        SearchResult result = super.rawLookups((QueryImpl<JSONDB>)query, new String[][] { { "member-list", "policies.frcode", "frcode", "foriegn" } });
        List<ObjectId> uuids = new ArrayList<ObjectId>();
        if (result != null && result.getTotal() > 0) {
            for (JSONDB json : (List<JSONDB>)result.getItems()) {
                uuids.add(CommonUtil.getId(json.getString("uuid")));
            }
        }
        if (CollectionUtils.isEmpty(uuids)) {
            return null;
        } else {
            // The reload is not ordered, so callers cannot rely on the order of the items.
            return super.query((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(uuids));
        }
    }

    /**
     * Search published comments by activity
     * @param activityId The activity ID
     * @param skip The offset index
     * @param batchSize The size of each offset
     * @return The SearchDTO of published ActivityComment, otherwise null
     * @throws WebOSBOException The exception will be thrown when find comments failed
     */
    public SearchDTO<ActivityComment> publishedComments(String activityId, int skip, int batchSize) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("activityID").equal(activityId).field("published").equal(true)
                .order("-posted");
        if (skip >= 0) {
            // A negative skip applies no offset, and a batchSize of zero or less applies no limit.
            query.offset(skip);
        }
        if (batchSize > 0) {
            query.limit(batchSize);
        }
        // Only ids are fetched for the page; the full documents are then loaded and sorted by
        // "-posted" again.
        List<ObjectId> objectIds = super.objectIds((QueryImpl<JSONDB>) query);
        if (CollectionUtils.isEmpty(objectIds)) {
            return null;
        } else {
            return super.query((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(objectIds).order("-posted"));
        }
    }

    /**
     * Query activity by activity ID result entire of comment document
     * @param activityID The activity ID
     * @return The list of ActivityComments
     * @throws WebOSBOException The exception will be thrown when find comments failed
     */
    public SearchDTO<ActivityComment> queryByActivity(String activityID) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("activityID").equal(activityID);
        return super.query((QueryImpl<JSONDB>) query);
    }

    /**
     * Retrieve all policies from activity.
     * This method will get all policies from current activity distinctively.
     * @param activityID The activity ID
     * @return List of distinctive policies
     * @throws WebOSBOException 
     */
    public List<PolicyConstraint> policyByActivity(String activityID) throws WebOSBOException {
        // Only comments with their own policies (policyInherit false) are counted; inheriting
        // comments just copy the activity policies.
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("activityID").equal(activityID).field("policyInherit").equal(false);
        return super.distinct("policies", PolicyConstraint.class, (QueryImpl<JSONDB>) query);
    }

    /**
     * Update comment policy after activity updated
     * @param activityID The activity ID
     * @param activityPolicies The list of activity policies
     * @throws WebOSBOException
     */
    public void policyInherited(String activityID, List<PolicyConstraint> activityPolicies) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("activityID").equal(activityID).field("policyInherit").equal(true);
        // Replaces the policies only on comments that inherit from the activity; comments with
        // their own policies are left unchanged.
        UpdateImpl<JSONDB> update = (UpdateImpl<JSONDB>) new UpdateImpl<JSONDB>().set("policies", activityPolicies);
        super.update(update, (QueryImpl<JSONDB>) query);
    }

    /** 
     * @inheritDoc
     */
    @Override
    protected Class<ActivityComment> getClassConvetor() {
        return ActivityComment.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    /**
     * Visible comment
     * @param uuid The comment ID
     * @param activityID The activity ID
     * @param organId The organ ID
     * @param userCode The user code
     * @param groups The accessible groups
     * @return Whether the comment is visible or not
     * @throws WebOSBOException The exception will be thrown when check comment visible failed
     */
    public boolean visibleComment(String uuid, String activityID, String organId, String userCode, List<String> groups) throws WebOSBOException {
        // The activity filter is added as well, so a comment id paired with a different activity
        // counts as not visible.
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("activityID").equal(activityID).field("_id").equal(BaseDBStore.getId(uuid));
        return visibleComment(query, organId, userCode, groups) > 0;
    }

    /**
     * Visible comment
     * @param query The Query to find comments by
     * @param organId The organ ID
     * @param userCode The user code
     * @param groups The accessible groups
     * @return Total ActivityComment found
     * @throws WebOSBOException The exception will be thrown when the query result is invalid
     */
    private int visibleComment(Query<JSONDB> query, String organId, String userCode, List<String> groups) throws WebOSBOException {
        query.group(GroupOperator.NONE, new String[] { "_id" });
        SocialUtil.joinQueryBuilder(query, false, organId, userCode, groups);
        // One row is enough for the single-comment check, which only tests for a result greater
        // than zero.
        query.limit(1);
        SearchResult result = super.rawLookups((QueryImpl<JSONDB>)query, new String[][] { { "member-list", "policies.frcode", "frcode", "foriegn" } });
        // If the result has data return the total, otherwise return 0
        return result != null ? result.getTotal() : 0;
    }

    /**
     * Get visible comment IDs by various parameters
     * @param organId The organ ID
     * @param activityID The activity ID
     * @param userCode The user code
     * @param groups The accessible groups
     * @param skip The offset index
     * @param batchSize The size of each offset
     * @return The visible comment IDs and their total
     * @throws WebOSBOException The exception will be thrown when get comment visible failed
     */
    @SuppressWarnings("unchecked")
    public SocialDTO visibleComments(String organId, String activityID, String userCode, List<String> groups, int skip, int batchSize)
            throws WebOSBOException {
        @SuppressWarnings("rawtypes")
        Query query = ((Query) new QueryImpl().field("activityID").equal(activityID)).group(new String[] { "_id", "posted" }).order("-_id.posted");
        return visibleComments(query, organId, userCode, groups, skip, batchSize);
    }

    /**
     * Get visible comment IDs by various parameters
     * @param query The query to find comments by
     * @param organId The organ ID
     * @param userCode The user code
     * @param groups The accessible groups
     * @param skip The offset index
     * @param batchSize The size of each offset
     * @return The visible comment IDs and their total
     * @throws WebOSBOException The exception will be thrown when query comment visible result failed
     */
    private SocialDTO visibleComments(Query<JSONDB> query, String organId, String userCode, List<String> groups, int skip, int batchSize)
            throws WebOSBOException {
        SocialUtil.joinQueryBuilder(query, false, organId, userCode, groups);
        if (skip >= 0) {
            query.offset(skip);
        }
        if (batchSize > 0) {
            query.limit(batchSize);
        }
        SearchResult result = super.rawLookups((QueryImpl<JSONDB>)query, new String[][] { { "member-list", "policies.frcode", "frcode", "foriegn" } });
        List<ObjectId> objectIds = new ArrayList<ObjectId>();
        if (result != null && result.getTotal() > 0) {
            for (JSONDB json : (List<JSONDB>)result.getItems()) {
                objectIds.add(((Document)json.get("_id")).getObjectId("_id"));
            }
        }
        // Each row's "_id" is the group key document, so the comment id sits in its nested "_id"
        // field. The total comes from the lookup result, not from the size of objectIds.
        return new SocialDTO(objectIds, result != null ? result.getTotal() : 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() {
        // define multiple indexes to query
        ensureIndex("activityID");
        // Every index leads with activityID because every comment query in this class filters on
        // it.
        ensureIndex("activityID,policyInherit");
        ensureIndex("activityID,policyInherit,policies");
        ensureIndex("activityID,published");
        ensureIndex("activityID,creator");
        ensureIndex("activityID,policies.frcode,policies.policy");
        ensureIndex("activityID,posted");
        ensureIndex("activityID,posted,uuid");
        ensureIndex("activityID,posted,published");
        ensureIndex("activityID,posted,creator");
        ensureIndex("activityID,posted,policies.frcode,policies.policy");
    }
}
