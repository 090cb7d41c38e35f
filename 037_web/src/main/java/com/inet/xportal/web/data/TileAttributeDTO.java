package com.inet.xportal.web.data;

import java.io.Serializable;

/**
 * A tile attribute: its name and value (the widget and its web file).
 */
public class TileAttributeDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public TileAttributeDTO(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
