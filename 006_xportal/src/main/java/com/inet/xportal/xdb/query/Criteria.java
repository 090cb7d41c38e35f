package com.inet.xportal.xdb.query;

import com.inet.xportal.xdb.query.impl.CriteriaContainerImpl;

import org.bson.Document;

/**
 * interface for query-filter
 */
public interface Criteria
{

    /**
     * mongo-specific
     *
     * @param update the object you want to override
     * @param operator the newoperator you want to add
     * @param value the new value you want to add
     */
    void overriedTo( Document update, FilterOperator operator, Object value );

    /**
     * mongo-specific
     *
     * @param container the object you want to add
     */
    void attach( CriteriaContainerImpl container );

    /**
     * mongo-specific
     *
     * @param update the object you want to add
     */
    void addTo( Document update );

    /**
     * @return the fieldname
     */
    String getFieldName();
}
