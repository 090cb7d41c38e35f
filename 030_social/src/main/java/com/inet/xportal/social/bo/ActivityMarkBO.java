package com.inet.xportal.social.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.social.model.ActivityMark;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;

/**
 * The ActivityMarkBO define mark BO for activity, comment, or member, etc
 *
 * @see MagicContentBO
 * @see BeanInitiateInvoke
 * 
 */
@Named("SocialActivityMarkBO")
public class ActivityMarkBO extends MagicContentBO<ActivityMark> implements BeanInitiateInvoke {

    /**
     * Constructor which is temporary used to inject<br/>
     * 
     * @param bf The CloudSocialBF which has been injected
     */
    @Inject
    protected ActivityMarkBO(@ContentContext(context = "CloudSocial") MagicContentBF bf) {
        // Likes are kept in their own "activity-marked" store; ActivityCommentBO clears them by
        // message id when it removes a comment.
        super(bf, "activity-marked");
    }

    /**
     * Mark the message as like message<br>
     * 
     * @param messageID The message ID is ready to be marked<br>
     * @param userCode The user code who demands to mark the message<br>
     * @throws WebOSBOException The exception will be convert from mongo, normally.<br>
     */
    public void markAsLike(String messageID, String userCode) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("messageID").equal(messageID).field("usercode").equal(userCode);
        UpdateImpl<JSONDB> update = (UpdateImpl<JSONDB>) new UpdateImpl<JSONDB>().set("messageID", messageID).set("usercode", userCode);
        // The update sets only the two fields the query matches on, so a like is identified by the
        // messageID and usercode pair. The two flags passed to update control how a missing or
        // repeated record is handled.
        super.update(update, (QueryImpl<JSONDB>) query, true, true);
    }

    /**
     * Remove the like record from data source<br>
     * 
     * @param messageID The message ID is ready to be marked<br>
     * @param userCode The user code who demands to mark the message<br>
     * @throws WebOSBOException The exception will be convert from mongo, normally.<br>
     */
    public void markAsUnlike(String messageID, String userCode) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("messageID").equal(messageID).field("usercode").equal(userCode);
        super.remove((QueryImpl<JSONDB>) query);
    }

    /**
     * Load any message is marked or not<br>
     * 
     * @param messageID The message ID is ready to be loaded<br>
     * @param userCode The user code who demands to load the message<br>
     * @return Return the mark information, otherwise null<br>
     * @throws WebOSBOException The exception will be convert from mongo, normally.<br>
     */
    public ActivityMark load(String messageID, String userCode) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("messageID").equal(messageID).field("usercode").equal(userCode);
        return super.load((QueryImpl<JSONDB>) query);
    }

    /**
     * Remove all like record by specific message ID<br>
     * 
     * @param messageID The message ID is ready to be removed<br>
     * @throws WebOSBOException The exception will be convert from mongo, normally.<br>
     */
    public void removeByMessage(String messageID) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("messageID").equal(messageID);
        super.remove((QueryImpl<JSONDB>) query);
    }

    /**
     * Count the like number by provided message ID<br>
     * 
     * @param messageID The message is searched by<br>
     * @return Total like number of the message<br>
     * @throws WebOSBOException The exception will be convert from mongo, normally.<br>
     */
    public int count(String messageID) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("messageID").equal(messageID);
        // The stored count is narrowed from long to int.
        return (int)super.count((QueryImpl<JSONDB>) query);
    }

    /**
     * Count the like number by provided message IDs<br>
     * 
     * @param messageIDs The message collection is searched by<br>
     * @return Map of message ID and like number<br>
     * @throws WebOSBOException The exception will be convert from mongo, normally.<br>
     */
    @SuppressWarnings("unchecked")
    public Map<String, Integer> count(List<String> messageIDs) throws WebOSBOException {
        @SuppressWarnings("rawtypes")
        Query query = (Query) new QueryImpl().group(GroupOperator.COUNT, new String[] { "messageID" }).field("messageID").in(messageIDs);
        Map<String, Integer> countResult = new HashMap<String, Integer>();
        SearchResult result = super.rawQuery((QueryImpl<JSONDB>)query);
        // Initial the result using map object
        if (result != null && result.getTotal() > 0) {
            for (JSONDB json : (List<JSONDB>)result.getItems()) {
                // The group key document under "_id" holds the messageID.
                countResult.put(((Document)json.get("_id")).getString("messageID"), json.getInteger("count"));
            }
        }
        return countResult;
    }

    /**
     * Get distinct messageIDs which is liked by user<br>
     * 
     * @param userCode The user code<br>
     * @param messageIDs Collection of message ID<br>
     * @return Return the list of liked messageID<br>
     * @throws WebOSBOException The exception will be convert from mongo, normally.<br>
     */
    public List<String> likeStatus(String userCode, List<String> messageIDs) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("usercode").equal(userCode).field("messageID").in(messageIDs);
        // Returns only the ids from messageIDs that this user has marked, each one once.
        return super.distinct("messageID", (QueryImpl<JSONDB>) query);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<ActivityMark> getClassConvetor() {
        return ActivityMark.class;
    }

    /**
     * {@inheritDoc}
     */
    public void init() {
        // define multiple indexes to query
        ensureIndex("messageID");
        // The pair index serves the per-user lookups in load, markAsLike and markAsUnlike. The
        // messageID index serves count and removeByMessage.
        ensureIndex("messageID,usercode");
    }
}
