/*
 * Name-value pair with an optional uuid, whose identity is its name alone.
 */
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

    /**
     * Two pairs are the same when their names are equal.
     */
    @Override
    public boolean equals( Object obj ) {
        if( !( obj instanceof PairValueDTO ) ) {
            return false;
        }
        // uuid and value take no part, so pairs with the same name but different values are equal,
        // and a HashSet keeps only the first one added.
        String other = ( (PairValueDTO) obj ).name;
        return name == null ? other == null : name.equals( other );
    }

    @Override
    public int hashCode() {
        // Hashes the name only, consistent with equals; a null name gives 0.
        return name == null ? 0 : name.hashCode();
    }

}
