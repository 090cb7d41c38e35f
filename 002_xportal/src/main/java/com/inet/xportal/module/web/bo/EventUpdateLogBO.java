/*
 * Appends an EventUpdateLog entry to the "cloud-event-update" collection on each addEvent call,
 * recording the username, service, model and content id of an update. init builds single-field
 * indexes plus compound model/time and username/time indexes.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.EventUpdateLog;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The type Event update log bo.
 */
@Named("EventUpdateLogBO")
public class EventUpdateLogBO extends MagicContentBO<EventUpdateLog> implements BeanInitiateInvoke {

    @Inject
    protected EventUpdateLogBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "cloud-event-update");
    }

    /**
     * Add event.
     *
     * @param username  the username
     * @param service   the service
     * @param model     the model
     * @param contentid the contentid
     */
    public void addEvent(String username, String service, String model, String contentid) {
        EventUpdateLog log = new EventUpdateLog();
        log.setContentID(contentid);
        log.setModel(model);
        log.setService(service);
        log.setUsername(username);
        // There is no duplicate check, so each call inserts a new entry even for identical
        // arguments.
        super.add(log);
    }

    @Override
    public void init() {
        ensureIndex("username");
        ensureIndex("model");
        ensureIndex("contentID");

        // Compound indexes are given as comma-joined field names in order, for example
        // "model,time".
        ensureIndex("model" + "," + "time");
        ensureIndex("username" + "," + "time");
    }

    @Override
    protected Class<EventUpdateLog> getClassConvetor() {
        return EventUpdateLog.class;
    }
}
