/*
 * Manages event source definitions in the "prediction-source" collection, each identified by
 * event, entity type and target entity type. An empty target is stored and queried as "_##", the
 * same placeholder AIEngineClientBO.eventSource puts into its cache key. Adding an existing triple
 * returns the stored uid instead of a duplicate. Removing a source first removes its members,
 * which in turn removes their content records. createEvent resolves a source by uid, builds an
 * Event from the incoming AIEvent and the source's declared attribute types, and sends it over
 * JSON-RPC to the "VChainTemplate" service on the given server.
 */
package com.inet.xportal.thesis.ai.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.RpcDiscoveryBO;
import com.inet.xportal.thesis.ai.Event;
import com.inet.xportal.thesis.data.SourceProperty;
import com.inet.xportal.thesis.model.EventSource;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.AIEvent;
import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.joda.time.DateTime;

/**
 * Class source data
 */
@Named("EventSourceBO")
public class EventSourceBO extends MagicContentBO<EventSource> implements BeanInitiateInvoke {

    /* Child map */
    final private static Map<String, Class<?>> children = new HashMap<>();

    /* Init data */
    static {
        // The stored "attributes" child is read as SourceProperty objects, whose names and types
        // createEvent uses to filter and convert params.
        children.put("attributes", SourceProperty.class);
    }

    /**
     * Instantiates a new classes convertion BO.
     *
     * @param bf the content BF
     */
    @Inject
    protected EventSourceBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        super(bf, "prediction-source");
    }

    /**
     * @param uid source uid
     */
    @Override
    public void remove(String uid) {
        // Members are removed before the source, and each member removal also deletes its content
        // records, so nothing is left pointing at the deleted uid.
        EventSrcMemberBO memberBO = WebContext.INSTANCE.cache().getBean(EventSrcMemberBO.class);
        memberBO.removeByEvent(uid);
        super.remove(uid);
    }

    /**
     * @param source
     * @return
     * @throws WebOSBOException
     */
    @Override
    public String add(EventSource source) throws WebOSBOException {
        // Normalizes an empty target to "_##" before lookup and storage, so stored records never
        // hold an empty target and loadEvent can find them.
        if (!StringUtils.hasLength(source.getTargetEntityType())) {
            source.setTargetEntityType("_##");
        }
        // An existing match is returned as it is; the new source's other fields are not written
        // over it.
        EventSource ds = loadEvent(source.getEvent(), source.getEntityType(), source.getTargetEntityType());
        if (ds == null) {
            return super.add(source);
        } else {
            return ds.getUuid();
        }
    }

    /**
     * @param event
     * @param entityType
     * @return
     * @throws WebOSBOException
     */
    public EventSource loadEvent(String event, String entityType) throws WebOSBOException {
        return loadEvent(event, entityType, "_##");
    }

    /**
     * @param event
     * @param entityType
     * @return
     * @throws WebOSBOException
     */
    public EventSource loadEvent(String event, String entityType, String targetEntityType) throws WebOSBOException {
        // Uses the same placeholder as add, so callers may pass null or "" for sources that have
        // no target.
        if (!StringUtils.hasLength(targetEntityType)) {
            targetEntityType = "_##";
        }
        return super.load(new QueryImpl().field("event").equal(event)
                .field("entityType").equal(entityType).field("targetEntityType").equal(targetEntityType));
    }

    /**
     * @param serverIP
     * @return
     * @throws WebOSBOException
     */
    public List<String> events(String serverIP) throws WebOSBOException {
        return super.distinct(new QueryImpl().field("serverIP").equal(serverIP));
    }

    /**
     * @param event
     * @param server
     * @param params
     * @throws WebOSBOException
     */
    public void createEvent(AIEvent event, String server, Map<String, Object> params) throws WebOSBOException {
        // An invalid event is ignored silently, with no exception.
        if (event == null || !StringUtils.hasLength(event.getEventSource()) || !StringUtils.hasLength(event.getEntityId())) {
            return;
        }
        // The event's source field is the source uid, the value AIEngineClientBO.eventSource
        // returns. If that source no longer exists, the call returns quietly.
        EventSource source = load(event.getEventSource());
        if (source == null) {
            return;
        }
        Event logEvent = new Event().event(source.getEvent());
        logEvent.entityType(source.getEntityType());
        logEvent.entityId(event.getEntityId());
        logEvent.targetEntityType(source.getTargetEntityType());
        if (StringUtils.hasLength(event.getTargetEntityId())) {
            logEvent.targetEntityId(event.getTargetEntityId());
        }
        // A time of zero or less means the event has no timestamp, so the current time is used
        // instead.
        if (event.getTime() > 0) {
            logEvent.eventTime(new DateTime(event.getTime()));
        } else {
            logEvent.eventTime(new DateTime());
        }
        if (!CollectionUtils.isEmpty(params)) {
            Map<String, DtType> props = new HashMap<>();
            // Builds a map from attribute name to a DtType for that attribute's declared type.
            for (SourceProperty property : source.getAttributes()) {
                props.put(property.getName(), DtTypeBuilder.buildDtType(property.getType()));
            }
            for (String key : params.keySet()) {
                Object obj = params.get(key);
                // Drops null values and keys the source does not declare; declared ones are passed
                // through their DtType. For example, params {"age": "30", "x": 1} with only "age"
                // declared sends just age, as converted by its DtType.
                if (obj != null && props.containsKey(key)) {
                    DtType dtType = props.get(key);
                    dtType.setValue(obj);
                    logEvent.property(key, dtType.getValue());
                }
            }
        }
        try {
            RpcDiscoveryBO discoBO = WebContext.INSTANCE.cache().getBean(RpcDiscoveryBO.class);
            // Any failure, remote or local, is rethrown as WebOSBOException.
            discoBO.invoke(server, "VChainTemplate", "createEvent", new Object[]{source.getUuid(), logEvent.toJsonString()});
        } catch (Throwable e) {
            throw new WebOSBOException(e);
        }
    }

    /* Init */
    @Override
    public void init() {
        // serverIP serves events(); the triple index serves loadEvent and the duplicate check in
        // add.
        ensureIndex("serverIP");
        ensureIndex("event,entityType,targetEntityType");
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
    protected Class<EventSource> getClassConvetor() {
        return EventSource.class;
    }
}
