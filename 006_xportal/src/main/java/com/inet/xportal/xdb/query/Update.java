package com.inet.xportal.xdb.query;

import java.util.List;

import org.bson.Document;

/**
 * interface for update-operations
 *
 * @param <T> the document type
 */
public interface Update<T extends Document>
{
    /**
     * set value
     * 
     * @param field
     *            the field
     * @param value
     *            the fieldvalue
     * @return the Update for fluid-design
     */
    public Update<T> set( String field, Object value );


    /**
     * unset field
     * 
     * @param field
     *            the field
     * @return the Update for fluid-design
     */
    public Update<T> unset( String field );

    /**
     * add value to a list
     * 
     * @param field
     *            the field
     * @param value
     *            the fieldvalue
     * @return the Update for fluid-design
     */
    public Update<T> add( String field, Object value );

    /**
     * add value to a list
     * 
     * @param field
     *            the field
     * @param value
     *            the fieldvalue
     * @param unique
     *             if this is a unique-value
     * @return the Update for fluid-design
     */
    public Update<T> add( String field, Object value, boolean unique );

    /**
     * add values to a list
     * 
     * @param field
     *            the field
     * @param values
     *            the fieldvalues
     * @param unique
     *             if these are unique-values
     * @return the Update for fluid-design
     */
    public Update<T> addAll( String field, List<?> values, boolean unique );

    /**
     * remove first element of the list
     * 
     * @param field
     *            the field
     * @return the Update for fluid-design
     */
    public Update<T> removeFirst( String field );

    /**
     * remove last element of the list
     * 
     * @param field
     *            the field
     * @return the Update for fluid-design
     */
    public Update<T> removeLast( String field );

    /**
     * remove a item of the list
     * 
     * @param field
     *            the field
     * @param value
     *            the fieldvalue
     * @return the Update for fluid-design
     */
    public Update<T> removeAll( String field, Object value );

    /**
     * remove items of the list
     * 
     * @param field
     *            the field
     * @param value
     *            the fieldvalues
     * @return the Update for fluid-design
     */
    public Update<T> removeAll( String field, List<?> value );

    /**
     * decrement
     * 
     * @param field
     *            the field
     * @return the Update for fluid-design
     */
    public Update<T> dec( String field );

    /**
     * increment
     * 
     * @param field
     *            the field
     * @return the Update for fluid-design
     */
    public Update<T> inc( String field );

    /**
     * increments a field by the given value
     * 
     * @param field
     *            the field
     * @param value
     *            the increment
     * @return the Update for fluid-design
     */
    public Update<T> inc( String field, Number value );

    /**
     * make the operation isolated
     * 
     * @return the Update for fluid-design
     */
    public Update<T> isolated();

}
