/*
 * Stores links between an event id and a username in "calendar-link-event". add creates at most
 * one link per event and user pair. The update and remove methods act on every link of an event or
 * on a single user's link, and init builds indexes on the same fields these queries filter by.
 */
package com.inet.xportal.calendar.bo;

import com.inet.xportal.calendar.model.CalLinkEvent;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.types.ObjectId;

@Named("CalLinkEventBO")
public class CalLinkEventBO extends MagicContentBO<CalLinkEvent> implements BeanInitiateInvoke {

    @Inject
    public CalLinkEventBO(@ContentContext(context = "CalContext") MagicContentBF bf) {
        super(bf, "calendar-link-event");
    }

    @Override
    public String add(CalLinkEvent caldepend) throws WebOSBOException {
        // When a link for the same event and username already exists, its uuid is returned and
        // nothing is written, so adding the same pair twice leaves one record and yields the same
        // uuid both times.
        CalLinkEvent existing = loadByEvent(caldepend.getEvent(), caldepend.getUsername());
        if (existing == null) {
            return super.add(caldepend);
        }
        return existing.getUuid();
    }

    public CalLinkEvent loadByEvent(ObjectId event, String username) {
        Query query = new QueryImpl().field("event").equal(event);
        query = query.field("username").equal(username);
        return super.load((QueryImpl) query);
    }

    public CalLinkEvent loadByEvent(String event, String username) {
        // The string id is converted with BaseDBStore.getId so both overloads query the event
        // field as the same ObjectId type.
        return loadByEvent(BaseDBStore.getId(event), username);
    }

    /**
     * Sets lstart and until on every link of the event, so all linked users see the same time
     * range.
     */
    public void updateByEvent(String event, long start, long end) {
        Update update = new UpdateImpl().set("lstart", start).
                set("until", end);
        Query query = new QueryImpl().field("event").equal(BaseDBStore.getId(event));
        super.update((UpdateImpl) update, (QueryImpl) query);
    }
    
    public void removeByEvent(String event) {
        // Removes the links of all users for the event, whereas the two-argument overload removes
        // only one user's link.
        super.remove(new QueryImpl().field("event").equal(BaseDBStore.getId(event)));
    }

    public void removeByEvent(String event, String username) {
        Query query = new QueryImpl().field("event").equal(BaseDBStore.getId(event));
        query =    query.field("username").equal(username);
        super.remove((QueryImpl) query);
    }
    

    @Override
    protected Class<CalLinkEvent> getClassConvetor() {
        return CalLinkEvent.class;
    }

    /**
     * Called at bean initiation to create indexes for event, for event with username, and for
     * event with username and the time range.
     */
    @Override
    public void init() {
        ensureIndex("event");
        ensureIndex("event,username");
        ensureIndex("event,username,lstart,until");
    }
}
