package com.inet.xportal.module.web.util;

import com.inet.xportal.module.web.data.GroupMember;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.module.web.model.VertxServer;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Vert.x miscellaneous utilities method
 */
public class VertxUtils {
    /**
     * Key is a JSON property name, value the class registered for its children; the map is shared
     * and mutable.
     */
    public static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
    static {
        childrenConvert.put("members", GroupMember.class);
        childrenConvert.put("attribute", JSONObject.class);
    }

    /**
     * Get the vertx node name
     * @param expired session expired pojo
     * @return node {name:port}
     */
    public static String vertxKey(TokenExpired expired) {
        // Both overloads must build the same "host:port" form so a token and a server on one node
        // give equal keys.
        return String.format("%s:%d", expired.getVertxHost(), expired.getVertxPort());
    }

    /**
     * Get the vertx key name node name
     * @param server server vertx info
     * @return node {name:port}
     */
    public static String vertxKey(VertxServer server) {
        return String.format("%s:%d", server.getName(), server.getPort());
    }

    /**
     * Get the vertx path
     * @param expired session expired pojo
     * @return vertx path
     */
    public static String vertxPath(TokenExpired expired) {
        return String.format("http://%s/%s/%s", vertxKey(expired), expired.getVertxPrefix(), "publish");
    }

    /**
     * Get the vertx config path
     * @param server server vertx info
     * @return vertx path
     */
    public static String vertxPath(VertxServer server) {
        // Same layout as the publish path, ending in "config" instead.
        return String.format("http://%s/%s/%s", vertxKey(server), server.getPrefix(), "config");
    }
}
