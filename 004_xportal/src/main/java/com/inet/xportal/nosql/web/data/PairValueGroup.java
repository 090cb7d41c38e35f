/*
 * Group, name and value triple with no equality of its own, so two instances holding the same
 * three strings are still different to equals and to hash collections.
 */
package com.inet.xportal.nosql.web.data;

/**
 * A name with its value, within a group.
 */
public class PairValueGroup {

    private String group;
    private String name;
    private String value;

    public PairValueGroup() {
    }

    /**
     * Stores the arguments as given; null is accepted for each of them.
     */
    public PairValueGroup( String group, String name, String value ) {
        this.group = group;
        this.name = name;
        this.value = value;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup( String group ) {
        this.group = group;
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
