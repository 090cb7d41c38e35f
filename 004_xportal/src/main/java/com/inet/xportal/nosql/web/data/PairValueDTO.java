package com.inet.xportal.nosql.web.data;

/**
 * A name with its value.
 */
public class PairValueDTO {

    private String uuid;
    private String name;
    private String value;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue( String value ) {
        this.value = value;
    }

}
