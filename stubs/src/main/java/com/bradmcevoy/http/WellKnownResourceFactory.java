package com.bradmcevoy.http;

import java.util.List;

/** Stand-in for Milton 1.x com.bradmcevoy.http.WellKnownResourceFactory: a factory answering /.well-known paths for its protocols; here it hands every path to the wrapped factory. */
public class WellKnownResourceFactory implements ResourceFactory {

    private final ResourceFactory wrapped;

    public WellKnownResourceFactory(ResourceFactory wrapped, List<?> wellKnownHandlers) {
        this.wrapped = wrapped;
    }

    @Override
    public Resource getResource(String host, String path) {
        return wrapped.getResource(host, path);
    }
}
