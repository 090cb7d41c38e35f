package com.bradmcevoy.http;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Milton 1.x com.bradmcevoy.http.ProtocolHandlers: the protocol handlers HttpManager asks in turn. */
public class ProtocolHandlers implements Iterable<HttpExtension> {

    private final List<HttpExtension> handlers;

    public ProtocolHandlers(List<HttpExtension> handlers) {
        this.handlers = handlers;
    }

    @Override
    public Iterator<HttpExtension> iterator() {
        return handlers.iterator();
    }
}
