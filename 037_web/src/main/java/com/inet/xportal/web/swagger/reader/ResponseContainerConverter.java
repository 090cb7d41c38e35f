package com.inet.xportal.web.swagger.reader;

import io.swagger.models.properties.ArrayProperty;
import io.swagger.models.properties.MapProperty;
import io.swagger.models.properties.Property;

/**
 * Wraps a response schema in the container the response is declared with: "list" and "array" give
 * an array of it, "set" an array of unique items, "map" a map of it; no container leaves it as it
 * is.
 */
public class ResponseContainerConverter {

    public Property withResponseContainer(String container, Property property) {
        if (property == null || container == null) {
            return property;
        }
        if ("list".equalsIgnoreCase(container) || "array".equalsIgnoreCase(container)) {
            return new ArrayProperty(property);
        }
        if ("set".equalsIgnoreCase(container)) {
            return new ArrayProperty(property).uniqueItems();
        }
        if ("map".equalsIgnoreCase(container)) {
            return new MapProperty(property);
        }
        return property;
    }
}
