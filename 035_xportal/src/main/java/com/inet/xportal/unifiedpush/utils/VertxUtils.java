/*
 * Static helpers for the Vert.x server side. They build HTTP URLs from a host, port and prefix,
 * and they hold the child-type map used to convert conference group data.
 */
package com.inet.xportal.unifiedpush.utils;

import com.inet.xportal.module.web.data.GroupMember;
import com.inet.xportal.module.web.model.TokenExpired;
import com.inet.xportal.unifiedpush.model.VertxServer;

import java.util.HashMap;
import java.util.Map;

public class VertxUtils
{
    /**
     * Child conversion of the conference group: "members" entries load as GroupMember.
     */
    public static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    /**
     * Filled once when the class loads. The map is public and mutable, so any caller can add
     * entries.
     */
    static
    {
        childrenConvert.put("members", GroupMember.class);
    }

    public static String pathBuilder(VertxServer server, String suffix)
    {
        return String.format("http://%s:%d/%s/%s", server.getName(), server.getPort(), server.getPrefix(), suffix);
    }

    /**
     * Same format, but taking the host, port and prefix from the token's Vert.x fields.
     */
    public static String pathBuilder(TokenExpired server, String suffix)
    {
        return String.format("http://%s:%d/%s/%s", server.getVertxHost(), server.getVertxPort(),
            server.getVertxPrefix(), suffix);
    }
}
