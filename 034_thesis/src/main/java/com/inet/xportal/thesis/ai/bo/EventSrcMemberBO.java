/*
 * Keeps membership records in the "prediction-source-member" collection, each linking a username
 * to an event source ID. Deleting a member first deletes that member's event content records, with
 * the member uid as the content's member ID. removeByEvent applies this cascade to every member of
 * a source and is called by EventSourceBO.remove.
 */
package com.inet.xportal.thesis.ai.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.thesis.model.EventSrcMember;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Member data
 */
@Named("EventSrcMemberBO")
public class EventSrcMemberBO extends MagicContentBO<EventSrcMember> implements BeanInitiateInvoke {

    /**
     * Instantiates a new classes convertion BO.
     *
     * @param bf the content BF
     */
    @Inject
    protected EventSrcMemberBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        super(bf, "prediction-source-member");
    }

    /**
     * @param eventId
     */
    public void removeByEvent(String eventId) {
        // Each member goes through the overridden remove, so their contents are deleted too. A
        // null or empty result does nothing.
        SearchDTO<EventSrcMember> mbrs = queryByEvent(eventId);
        if (mbrs != null && mbrs.getTotal() > 0) {
            for (EventSrcMember member : mbrs.getItems()) {
                remove(member.getUuid());
            }
        }
    }

    /**
     * @param uid
     */
    @Override
    public void remove(String uid) {
        // Contents go first, so no content record is left keyed to a member uid that no longer
        // exists.
        EventContentBO contentBO = WebContext.INSTANCE.cache().getBean(EventContentBO.class);
        contentBO.removeMember(uid);
        super.remove(uid);
    }

    /**
     * @param username
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<EventSrcMember> queryByUser(String username) throws WebOSBOException {
        return super.query(new QueryImpl().field("username").equal(username));
    }

    /**
     * @param username
     * @param eventID
     * @return
     * @throws WebOSBOException
     */
    public EventSrcMember loadByEventID(String username, String eventID) throws WebOSBOException {
        // Loads a single membership matching both the username and the event ID.
        return super.load(new QueryImpl().field("username").equal(username).field("eventID").equal(eventID));
    }

    /**
     * @param eventID
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<EventSrcMember> queryByEvent(String eventID) throws WebOSBOException {
        return super.query(new QueryImpl().field("eventID").equal(eventID));
    }

    /* Init */
    @Override
    public void init() {
        // The indexes match queryByEvent, queryByUser and loadByEventID, in that order.
        ensureIndex("eventID");
        ensureIndex("username");
        ensureIndex("username,eventID");
    }

    /**
     * Returns class convertion object
     *
     * @return Class object
     */
    @Override
    protected Class<EventSrcMember> getClassConvetor() {
        return EventSrcMember.class;
    }
}
