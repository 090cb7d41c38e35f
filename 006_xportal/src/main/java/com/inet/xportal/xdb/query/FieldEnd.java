package com.inet.xportal.xdb.query;

import com.inet.xportal.xdb.query.impl.QueryImpl;

/**
 * The condition on one field; each method adds its criterion and returns the query or container
 * the field was named on.
 *
 * @param <T> the query or container to continue with; a query, so that raw callers can chain on
 */
@SuppressWarnings( "rawtypes" )
public interface FieldEnd<T extends QueryImpl>
{
    T equal( Object value );

    T notEqual( Object value );

    T greaterThan( Object value );

    T greaterThanOrEq( Object value );

    T lessThan( Object value );

    T lessThanOrEq( Object value );

    T exists();

    T doesNotExist();

    T in( Iterable<?> values );

    T notIn( Iterable<?> values );

    T sizeEq( int size );

    /**
     * @param regex a regular expression the value must match
     */
    T like( String regex );

    /**
     * @param text a text the value must contain
     */
    T contains( String text );

    /**
     * inside the circle around (x, y)
     */
    T within( double x, double y, double radius );

    /**
     * inside the box from (x1, y1) to (x2, y2)
     */
    T within( double x1, double y1, double x2, double y2 );

    /**
     * inside the polygon of the given points
     */
    T within( double[]... points );

    /**
     * the stored geometry intersects the given point
     */
    T intersects( double[] point );
}
