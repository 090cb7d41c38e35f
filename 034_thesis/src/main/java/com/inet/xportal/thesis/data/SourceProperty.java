package com.inet.xportal.thesis.data;

/**
 * A typed attribute of an event source; type is a DtTypeBuilder type name.
 */
public class SourceProperty {

    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
