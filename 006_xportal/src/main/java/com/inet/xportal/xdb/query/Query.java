package com.inet.xportal.xdb.query;

import com.inet.xportal.xdb.query.impl.CriteriaContainerImpl;
import com.mongodb.DBObject;

import org.bson.Document;
import org.bson.types.CodeWScope;

/**
 * interface for query - for creating fluent sql-query
 * 
 * @param <T> the element, which use for retrieving the results
 */
public interface Query<T extends Document>
{

    /**
     * add new Filter to this Query
     *
     * @param field
     * @param value
     * @return this
     */
    public Query<T> filter( String field, Object value );

    /**
     * add new Filter to this Query
     * 
     * @param field
     * @return FieldEnd this
     */
    public FieldEnd<? extends Query<T>> field( String field );

    /**
     * add new Filter to this Query
     * 
     * @param field
     * @return FieldEnd this
     */
    public FieldEnd<? extends CriteriaContainerImpl> criteria( String field );

    /**
     * add new Filter to this Query
     * 
     * @param criteria
     * @return CriteriaContainer this
     */
    public CriteriaContainer and( Criteria... criteria );

    /**
     * add new Filter to this Query
     * 
     * @param criteria
     * @return CriteriaContainer this
     */
    public CriteriaContainer or( Criteria... criteria );

    /**
     * @param query the query
     * @return the Query for fluid-design
     */
    public Query<T> where( Document query );

    /**
     *
     * @param javaScript the javascript-function
     * @return the Query for fluid-design
     */
    public Query<T> where( String javaScript );

    /**
     *
     * @param code the javascript-function
     * @return the Query for fluid-design
     */
    public Query<T> where( CodeWScope code );

    /**
     * @param fields sort ascending ("sort(name)") or descending ("sort(-name)")
     * @return the Query for fluid-design
     */
    public Query<T> order( String fields );

    /**
     * compare of 2 fieldnames
     *
     * @param leftField the left field for compare
     * @param rightField the right field for compare
     * @return the Query for fluid-design
     */
    public Query<T> compare( String leftField, String rightField );

    /**
     * compare of 2 fieldnames with the given filteroperator
     *
     * @param operator the operator for compare
     * @param leftField the left field for compare
     * @param rightField the right field for compare
     * @return the Query for fluid-design
     */
    public Query<T> compare( FilterOperator operator, String leftField, String rightField );

    /**
     * for complex aggreagtor-queries with $-aggregate-syntax- only aggregation-pipeline
     *
     * @param stage the stage of he pipeline
     * @return the Query for fluid-design
     */
    public Query<T> pipeline( Object stage );

    /**
     * for expression-pipeline
     *
     * @param operator the operator for the pipeline
     * @param field the field value for the pipeline
     * @return the Query for fluid-design
     */
    public Query<T> pipeline( String operator, Object field );

    /**
     * @param projection the new projection
     * @return the Query for fluid-design
     */
    public Query<T> projection( DBObject projection );

    /**
     * simply add each key one-by-one
     *
     * @param projection the new projection
     * @return the Query for fluid-design
     */
    public Query<T> projection( String... projection );

    /**
     * @param key the key
     * @param value the new projection
     * @return the Query for fluid-design
     */
    public Query<T> projection( String key, Document value );

    /**
     * @param fields the groupby-fields
     *
     * @return the Query for fluid-design
     */
    public Query<T> group( String... fields );

    /**
     * for complex aggreagtor-queries with $-aggregate-syntax- only aggregation-pipeline
     *
     * @param dbObject group by
     *
     * @return the Query for fluid-design
     */
    public Query<T> group( DBObject dbObject );

    /**
     * for complex aggreagtor-queries with native-syntax
     *
     * @param group the whole expression
     * @return the Query for fluid-design
     */
    public Query<T> groupEx( DBObject group );

    /**
     * @param operator the group operator
     * @param key the keys to group by
     * @return the Query for fluid-design
     */
    public Query<T> group( GroupOperator operator, String... key );

    /**
     * @param operator the group operator
     * @param groupAll whether to group all
     * @param key the keys to group by
     * @return the Query for fluid-design
     */
    public Query<T> group( GroupOperator operator, boolean groupAll, String... key );

    /**
     * @param field the field
     * @param expression
     * @return the Query for fluid-design
     */
    public Query<T> group( String field, DBObject expression );

    /**
     * @param key the key to group
     * @param operator the operator to group
     * @param dbObject the parameter for the expression
     * @return the Query for fluid-design
     */
    public Query<T> group( String key, GroupOperator operator, DBObject dbObject );

    /**
     * @param key the key to group
     * @param operator the operator to group
     * @param param the parameter (right value) for the expression
     * @return the Query for fluid-design
     */
    public Query<T> group( String key, GroupOperator operator, String param );

    /**
     * @param match the whole matching-field as object
     * @return the Query for fluid-design
     */
    public Query<T> match( DBObject match );

    /**
     * @param key the field to unwind
     * @return the Query for fluid-design
     */
    public Query<T> unwind( String key );

    /**
     * @param key the limit for the resultset
     * @return the Query for fluid-design
     */
    public Query<T> limit( int key );

    /**
     * @param key batchSize for the resultset
     * @return the Query for fluid-design
     */
    public Query<T> batchSize( int key );

    /**
     * @param field the new field
     * @param operator the new operator
     * @param value the new value
     * @return the Query for fluid-design
     */
    public Query<T> overried( String field, FilterOperator operator, Object value );

    /**
     * @param key the skip for the resultset
     * @return the Query for fluid-design
     */
    public Query<T> offset( int key );

    /**
     * @param key whether to count
     * @return the Query for fluid-design
     */
    public Query<T> count( boolean key );

    /**
     * fulltextsearch
     *
     * @param key the text for filtering
     * @return the Query for fluid-design
     */
    public Query<T> fulltext( String key );

    /**
     * fulltextsearch
     *
     * @param key the text for filtering
     * @param caseSensitive turn-on / off case-sensitive
     * @return the Query for fluid-design
     */
    public Query<T> fulltext( String key, boolean caseSensitive );

    /**
     * filter by indexfields
     * 
     * @param indexFieldname the indexname
     * @return the query
     */
    public Query<T> hintIndex( String indexFieldname );

    /**
     * @param include (or exclude-operation)
     * @param field field-appender
     * @return the Query for fluid-design
     */
    public Query<T> retrievedFields( boolean include, String... field );

    /**
     * @return the Query for fluid-design
     */
    public Query<T> enableSnapshotMode();

    /**
     * @return the Query for fluid-design
     */
    public Query<T> disableSnapshotMode();

    /**
     * @return the Query for fluid-design - can be used to make the cursor not to die
     */
    public Query<T> disableCursorTimeout();

    /**
     * @return the Query for fluid-design - can be used to make the cursor-timeout
     */
    public Query<T> enableCursorTimeout();

    /**
     * @return the Query for fluid-design - can be used to make the search case-searching correct
     */
    public Query<T> enableUnicodeCase();

    /**
     * @return the string representation of the query
     */
    @Override
    public String toString();
}
