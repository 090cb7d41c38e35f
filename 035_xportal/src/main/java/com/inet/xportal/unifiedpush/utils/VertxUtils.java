package com.inet.xportal.unifiedpush.utils;

import com.inet.xportal.unifiedpush.model.TokenExpired;
import com.inet.xportal.unifiedpush.model.VertxServer;

public class VertxUtils
{

    public static String pathBuilder(VertxServer server, String suffix)
    {
        return String.format("http://%s:%d/%s/%s", server.getName(), server.getPort(), server.getPrefix(), suffix);
    }

    /**
     * Same layout, built from the vertx host, port and prefix.
     */
    public static String pathBuilder(TokenExpired server, String suffix)
    {
        return String.format("http://%s:%d/%s/%s", server.getVertxHost(), server.getVertxPort(),
            server.getVertxPrefix(), suffix);
    }
}
