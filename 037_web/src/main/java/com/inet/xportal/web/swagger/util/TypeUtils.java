/*
 * Decides whether a reflected Java type maps to a simple Swagger property by asking Swagger's
 * ModelConverters to read it as a property and checking that property's type name.
 */
package com.inet.xportal.web.swagger.util;

import io.swagger.converter.ModelConverters;
import io.swagger.models.properties.Property;

import java.lang.reflect.Type;

public class TypeUtils {

    public static boolean isPrimitive(Type objectType) {
        boolean result = false;
        Property property = ModelConverters.getInstance().readAsProperty(objectType);

        // A missing property yields false, as does any type name outside the six checked below.
        if (property == null) {
            result = false;
        } else if ("integer".equals(property.getType())) {
            result = true;
        } else if ("string".equals(property.getType())) {
            result = true;
        } else if ("number".equals(property.getType())) {
            result = true;
        } else if ("boolean".equals(property.getType())) {
            result = true;
        } else if ("array".equals(property.getType())) {
            result = true;
        } else if ("file".equals(property.getType())) {
            result = true;
        }

        return result;
    }
}
