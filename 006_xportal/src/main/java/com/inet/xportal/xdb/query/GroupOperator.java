package com.inet.xportal.xdb.query;

/**
 * The accumulator a $group stage gives a field: NONE only groups by the keys, COUNT adds a
 * "count" of the grouped documents.
 */
public enum GroupOperator
{
    NONE( null ),
    COUNT( "$sum" ),
    FIRST( "$first" ),
    SUM( "$sum" ),
    MAX( "$max" );

    private final String value;

    GroupOperator( String value )
    {
        this.value = value;
    }

    /**
     * @return the MongoDB accumulator name, null for NONE
     */
    public String val()
    {
        return value;
    }
}
