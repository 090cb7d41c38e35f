package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.ReportableResource: a resource REPORT may be asked of. */
public interface ReportableResource extends Resource {
}
