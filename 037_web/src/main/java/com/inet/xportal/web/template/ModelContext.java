package com.inet.xportal.web.template;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A page model class and the types of its bean properties by name.
 */
public class ModelContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private Class<?> model;

    private final Map<String, Class<?>> properties = new HashMap<>();

    public Class<?> getModel() {
        return model;
    }

    public void setModel(Class<?> model) {
        this.model = model;
    }

    public Map<String, Class<?>> getProperties() {
        return properties;
    }
}
