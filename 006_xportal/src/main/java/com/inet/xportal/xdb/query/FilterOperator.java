/*
 * Maps each filter operator to its MongoDB operator name; criteria call val() to get the key they
 * write into the filter document.
 */
package com.inet.xportal.xdb.query;

/**
 * The MongoDB operators a criterion writes into a filter document.
 */
public enum FilterOperator
{
    EQUAL( "$eq" ),
    NOT_EQUAL( "$ne" ),
    GREATER_THAN( "$gt" ),
    GREATER_THAN_OR_EQUAL( "$gte" ),
    LESS_THAN( "$lt" ),
    LESS_THAN_OR_EQUAL( "$lte" ),
    EXISTS( "$exists" ),
    SIZE( "$size" ),
    IN( "$in" ),
    NOT_IN( "$nin" ),
    /**
     * LIKE serves both like and contains in FieldEndImpl; contains passes a quoted pattern.
     */
    LIKE( "$regex" ),
    NOT( "$not" ),
    EXPR( "$expr" ),
    MAP( "$map" ),
    FULLTEXT( "$text" ),
    NEAR( "$near" ),
    NEAR_SPHERE( "$nearSphere" ),
    WITHIN( "$geoWithin" ),
    /**
     * These shape names are the shapes MongoDB nests under $geoWithin; FieldEndImpl hands them to
     * GeoFieldCriteria.
     */
    WITHIN_BOX( "$box" ),
    WITHIN_CIRCLE( "$center" ),
    WITHIN_CIRCLE_SPHERE( "$centerSphere" ),
    WITHIN_POLYGON( "$polygon" ),
    INTERSECT( "$geoIntersects" );

    private final String value;

    FilterOperator( String value )
    {
        this.value = value;
    }

    /**
     * @return the MongoDB operator name
     */
    public String val()
    {
        return value;
    }
}
