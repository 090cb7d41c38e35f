package com.inet.xportal.thesis.ai;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inet.xportal.nosql.web.bo.RpcDiscoveryBO;
import com.inet.xportal.thesis.ai.bo.EventSourceBO;
import com.inet.xportal.thesis.cache.AIManager;
import com.inet.xportal.thesis.model.EventSource;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.AIEvent;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Class AIEngine data
 */
@Named("AIEngineClientBO")
public class AIEngineClientBO {

    @Inject
    private EventSourceBO sourceBO;

    /**
     * Input data for AI prediction
     *
     * @param event  the load event
     * @param server the server is running the engine
     * @param params the properties inited
     * @throws WebOSBOException throw exception
     */
    public void createEvent(AIEvent event, String server, Map<String, Object> params) throws WebOSBOException {
        sourceBO.createEvent(event, server, params);
    }

    /**
     * Input data for AI prediction
     *
     * @param event  the load event
     * @param server the server is running the engine
     * @throws WebOSBOException throw exception
     */
    public void createEvent(AIEvent event, String server) throws WebOSBOException {
        // Null params means the event carries no properties.
        sourceBO.createEvent(event, server, null);
    }

    /**
     * The unique ID of Event source
     *
     * @param event
     * @param entityType
     * @return UID
     */
    public String eventSource(String event, String entityType, String targetEntityType) {
        // The cache key joins the parts with "/", and an empty target becomes "_##", the same
        // placeholder EventSourceBO stores. For example, "view", "user" and no target give
        // "view/user/_##".
        String id = event + "/" + entityType + "/";
        if (StringUtils.hasLength(targetEntityType)) {
            id += targetEntityType;
        } else {
            id += "_##";
        }
        // A lookup miss is cached as an empty string, so later calls return "" without querying
        // again. A source added afterwards stays unseen while this entry remains cached.
        if (!AIManager.INSTANCE.sources().contains(id)) {
            EventSource ds = WebContext.INSTANCE.cache().getBean(EventSourceBO.class).loadEvent(event, entityType, targetEntityType);
            AIManager.INSTANCE.sources().setItem(id, ds != null ? ds.getUuid() : "");
        }
        return AIManager.INSTANCE.sources().getItem(id);
    }

    /**
     * The unique ID of Event source
     *
     * @param event
     * @param entityType
     * @return UID
     */
    public String eventSource(String event, String entityType) {
        // An empty target resolves to the "_##" key.
        return eventSource(event, entityType, "");
    }

    /**
     * Query data for AI prediction
     *
     * @param server the server is running the engine
     * @param input  the input value
     * @return prediction value
     * @throws WebOSBOException throw exception
     */
    public JsonObject query(String server, String input, Map<String, Object> params) throws WebOSBOException {
        // Time 0 is passed unchanged to the remote query.
        return query(server, input, 0, params);
    }

    /**
     * Query data for AI prediction
     *
     * @param server the server is running the engine
     * @param input  the input value
     * @param time   the timestamp as long value
     * @return prediction value
     * @throws WebOSBOException throw exception
     */
    public JsonObject query(String server, String input, long time, Map<String, Object> params) throws WebOSBOException {
        try {
            RpcDiscoveryBO discoBO = WebContext.INSTANCE.cache().getBean(RpcDiscoveryBO.class);
            // Any failure is rethrown as WebOSBOException. The engine answers over JSON-RPC with a
            // JSON object, read here as the gson object; no engine found gives null.
            Object answer = discoBO.invoke(server, "VChainPredictable", "query", new Object[]{input, time, params});
            return answer == null ? null : JsonParser.parseString(answer.toString()).getAsJsonObject();
        } catch (Throwable e) {
            throw new WebOSBOException(e);
        }
    }
}
