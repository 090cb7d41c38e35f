/*
 * Holds one immutable property and content pair; both fields are final and set only by the
 * constructor, so an instance can be shared and serialized as is.
 */
package com.inet.xportal.common.opengraph;

import java.io.Serializable;

/**
 * An Open Graph meta tag: og:property and its content.
 */
public class MetaElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String content;

    public MetaElement(String property, String content) {
        this.property = property;
        this.content = content;
    }

    public String getProperty() {
        return property;
    }

    public String getContent() {
        return content;
    }
}
