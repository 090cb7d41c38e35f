package com.inet.xportal.web.fulltext.query;

/**
 * A node of the full-text query tree that a FulltextIndexService translates to its engine.
 */
public abstract class FQuery {
}
