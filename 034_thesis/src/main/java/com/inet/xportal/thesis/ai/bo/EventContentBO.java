/*
 * Stores event content records in the "prediction-source-content" collection. A record is keyed by
 * member ID, entity ID and an optional target entity ID, and saveEntity uses that key to insert or
 * update it. The class also pages a member's records, selects and counts the ones flagged
 * modified, and removes all of a member's records, which EventSrcMemberBO.remove calls before
 * deleting a member. Each index created in init matches one of these query shapes.
 */
package com.inet.xportal.thesis.ai.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.model.EventContent;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("EventContentBO")
public class EventContentBO extends MagicContentBO<EventContent> implements BeanInitiateInvoke {

    /* Child map */
    final private static Map<String, Class<?>> children = new HashMap<>();

    /* Init data */
    static {
        // The stored "property" child is converted to a JSONObject when a record is read.
        children.put("property", JSONObject.class);
    }

    /**
     * Instantiates a new classes convertion BO.
     *
     * @param bf the content BF
     */
    @Inject
    protected EventContentBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        super(bf, "prediction-source-content");
    }

    /**
     * Looks up an existing record by member, entity and target. If there is none, it adds the
     * content and returns the new uid. If one exists and update is true, the stored record is
     * overwritten. Either way the stored uid is returned, so with update false the passed content
     * is never written.
     */
    public String saveEntity(EventContent content, boolean update) {
        EventContent buf = loadEntity(content.getMemberID(), content.getEntityId(), content.getTargetEntityId());
        if (buf == null) {
            return super.add(content);
        } else {
            if (update) {
                // Carries the stored eventID into the replacement, so the overwrite keeps the
                // record's event link even if the caller left it unset.
                content.setEventID(buf.getEventID());
                super.update(buf.getUuid(), content);
                // Gives the caller's object the stored uid, so after the call it refers to the
                // persisted record.
                content.setUuid(buf.getUuid());
            }
            return buf.getUuid();
        }
    }

    /**
     * @param memberID
     * @param entityId
     * @param targetEntityId
     * @return
     * @throws WebOSBOException
     */
    public EventContent loadEntity(String memberID, String entityId, String targetEntityId) throws WebOSBOException {
        Query query = new QueryImpl().field("memberID").equal(memberID)
                .field("entityId").equal(entityId);
        // A null or empty target adds no filter, so any target matches. For example, ("m1", "e1",
        // "") can match a record whose target is "t2".
        if (StringUtils.hasLength(targetEntityId)) {
            query.field("targetEntityId").equal(targetEntityId);
        }
        return super.load((QueryImpl) query);
    }

    /**
     * @param memberUID
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<EventContent> query(String memberUID, int offset, int max) throws WebOSBOException {
        Query query = new QueryImpl().field("memberID").equal(memberUID);
        // A negative offset adds no skip, and a max of zero or less adds no limit, so query("m1",
        // -1, 0) returns every record of the member.
        if (offset >= 0) {
            query.offset(offset);
        }
        if (max > 0) {
            query.limit(max);
        }
        return super.query((QueryImpl) query);
    }

    /**
     * @param memberUID
     * @param limit
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<EventContent> topNQuery(String memberUID, int limit) throws WebOSBOException {
        // Unlike query, the limit is applied as given, with no check for zero or negative values.
        Query query = new QueryImpl().field("memberID").equal(memberUID).field("modified").equal(true).limit(limit);
        return super.query((QueryImpl) query);
    }

    /**
     * @param memberUID
     * @return
     * @throws WebOSBOException
     */
    public long countImport(String memberUID) throws WebOSBOException {
        // Counts the same modified-flagged set that topNQuery pages through.
        Query query = new QueryImpl().field("memberID").equal(memberUID).field("modified").equal(true);
        return super.count((QueryImpl) query);
    }

    /**
     * @param memberUID
     * @throws WebOSBOException
     */
    public void removeMember(String memberUID) throws WebOSBOException {
        // Deletes every content record of the member in one query.
        Query query = new QueryImpl().field("memberID").equal(memberUID);
        super.remove((QueryImpl) query);
    }

    /* Init */
    @Override
    public void init() {
        // memberID serves query and removeMember; memberID,modified serves topNQuery and
        // countImport; memberID,entityId,targetEntityId serves loadEntity.
        ensureIndex("memberID");
        ensureIndex("memberID,property");
        ensureIndex("memberID,modified");
        ensureIndex("memberID,entityId");
        ensureIndex("memberID,entityId,property");
        ensureIndex("memberID,entityId,targetEntityId");
        ensureIndex("memberID,entityId,targetEntityId,property");
    }

    /**
     * Return children.
     *
     * @return children map
     */
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    /**
     * Returns class convertion object
     *
     * @return Class object
     */
    @Override
    protected Class<EventContent> getClassConvetor() {
        return EventContent.class;
    }
}
