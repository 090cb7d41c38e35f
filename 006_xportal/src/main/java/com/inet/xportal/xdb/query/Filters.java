package com.inet.xportal.xdb.query;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;

/**
 * USED FOR AGGERATION
 */
public final class Filters
{
    /**
     * Static factory only, so no instances are created.
     */
    private Filters()
    {
        //NOOP
    }

    /**
     *
     * @param filters the list of filters
     * @return the new document
     */
    public static Document and( Document... filters )
    {
        // Arrays.asList gives a fixed-size list backed by the passed array.
        return and( Arrays.asList( filters ) );
    }

    /**
     *
     * @param filters the list of filters
     * @return the new document
     */
    public static Document and( List<Document> filters )
    {
        // Empty input is not rejected and yields {"$and": []}.
        return new Document( "$and", filters );
    }

    /**
     *
     * @param filters the list of filters
     * @return the new document
     */
    public static Document or( Document... filters )
    {
        return or( Arrays.asList( filters ) );
    }

    /**
     *
     * @param filters the list of filters
     * @return the new document
     */
    public static Document or( List<Document> filters )
    {
        return new Document( "$or", filters );
    }

    /**
     *
     * @param filters the list of filters
     * @return the new document
     */
    public static Document nor( Document... filters )
    {
        return nor( Arrays.asList( filters ) );
    }

    /**
     *
     * @param filters the list of filters
     * @return the new document
     */
    public static Document nor( List<Document> filters )
    {
        return new Document( "$nor", filters );
    }

    /**
     * @param filter the filter
     * @return the new document
     */
    public static Document not( Document filter )
    {
        return new Document( "$not", filter );
    }

    /**
     * @param name the field name
     * @param value the value
     * @return the new document
     */
    public static Document eq( String name, Object value )
    {
        // Aggregation-expression form where the name becomes a field path: eq("age", 3) gives
        // {"$eq": ["$age", 3]}.
        return eq( Arrays.asList( "$" + name, value ) );
    }

    /**
     * @param value the value
     * @return the new document
     */
    public static Document eq( List<Object> value )
    {
        return new Document( "$eq", value );
    }

    /**
     * @param name the field name
     * @param value the value
     * @return the new document
     */
    public static Document ne( String name, Object value )
    {
        return new Document( "$ne", Arrays.asList( "$" + name, value ) );
    }

    /**
     * @param name the field name
     * @param value the value
     * @return the new document
     */
    public static Document gt( String name, Object value )
    {
        // Same shape as eq: gt("n", 2) gives {"$gt": ["$n", 2]}; lt, gte and lte follow the same
        // pattern.
        return gt( Arrays.asList( "$" + name, value ) );
    }

    /**
     * @param value the value
     * @return the new document
     */
    public static Document gt( List<Object> value )
    {
        return new Document( "$gt", value );
    }

    /**
     * @param name the field name
     * @param value the value
     * @return the new document
     */
    public static Document lt( String name, Object value )
    {
        return lt( Arrays.asList( "$" + name, value ) );
    }

    /**
     * @param value the value
     * @return the new document
     */
    public static Document lt( List<Object> value )
    {
        return new Document( "$lt", value );
    }

    /**
     * @param name the field name
     * @param value the value
     * @return the new document
     */
    public static Document gte( String name, Object value )
    {
        return gte( Arrays.asList( "$" + name, value ) );
    }

    /**
     * @param value the value
     * @return the new document
     */
    public static Document gte( List<Object> value )
    {
        return new Document( "$gte", value );
    }

    /**
     * @param name the field name
     * @param value the value
     * @return the new document
     */
    public static Document lte( String name, Object value )
    {
        return lte( Arrays.asList( "$" + name, value ) );
    }

    /**
     * @param value the value
     * @return the new document
     */
    public static Document lte( List<Object> value )
    {
        return new Document( "$lte", value );
    }

    /**
     * @param name the field name
     * @return the new document
     */
    public static Document exists( String name )
    {
        return exists( name, true );
    }

    /**
     * @param name the field name
     * @param exist should exist
     * @return the new document
     */
    public static Document exists( String name, boolean exist )
    {
        return new Document( name, new Document( "$exists", exist ) );
    }

    /**
     * @param name the field name
     * @param pattern should match the pattern
     * @return the new document
     */
    public static Document regex( String name, String pattern )
    {
        return regex( name, pattern, null );
    }

    /**
     * @param name the field name
     * @param pattern should match the pattern
     * @param options the options
     * @return the new document
     */
    public static Document regex( String name, String pattern, String options )
    {
        Document expr = new Document( "$regex", pattern );
        if( options != null )
            expr.append( "$options", options );
        return new Document( name, expr );
    }

    /**
     * @param field
     * @param value the value
     * @return the new document
     */
    public static Document in( String field, List<Object> value )
    {
        // The list stays a single nested element: in("tags", list) gives {"$in": ["$tags", list]}.
        return new Document( "$in", Arrays.asList( "$" + field, value ) );
    }

    /**
     * @param field
     * @param value the value
     * @return the new document
     */
    public static Document in( String field, Object... value )
    {
        // A List<String> does not match List<Object>, so it lands in this overload and is used
        // directly as the array.
        if( value.length == 1 && value[0] instanceof List )
            return new Document( "$in", Arrays.asList( "$" + field, value[0] ) );
        return in( field, Arrays.asList( value ) );
    }

    /**
     * @param field
     * @param value the value
     * @return the new document
     */
    public static Document nin( String field, List<Object> value )
    {
        return new Document( "$nin", Arrays.asList( "$" + field, value ) );
    }

    /**
     * @param field
     * @param args the values
     * @return the new document
     */
    public static Document nin( String field, Object... args )
    {
        // Like in, a List<String> argument lands here and is used directly as the array.
        if( args.length == 1 && args[0] instanceof List )
            return new Document( "$nin", Arrays.asList( "$" + field, args[0] ) );
        return nin( field, Arrays.asList( args ) );
    }

    /**
     * @param args
     * @return the new document
     */
    public static Document multiply( Object... args )
    {
        return new Document( "$multiply", Arrays.asList( args ) );
    }

    /**
     * @param args
     * @return the new document
     */
    public static Document subtract( Object... args )
    {
        // Argument order is kept, which matters here: subtract("$a", "$b") means a minus b.
        return new Document( "$subtract", Arrays.asList( args ) );
    }

    /**
     * @param args
     * @return the new document
     */
    public static Document add( Object... args )
    {
        return new Document( "$add", Arrays.asList( args ) );
    }

    /**
     * @param args
     * @return the new document
     */
    public static Document divide( Object... args )
    {
        // As with subtract, the first argument is the dividend: divide(10, 4) gives 2.5.
        return new Document( "$divide", Arrays.asList( args ) );
    }

    /**
     * @param number
     * @return the new document
     */
    public static Document abs( Number number )
    {
        return new Document( "$abs", number );
    }

    /**
     * @param number
     * @return the new document
     */
    public static Document floor( Number number )
    {
        return new Document( "$floor", number );
    }

    /**
     * @param number
     * @return the new document
     */
    public static Document ceil( Number number )
    {
        return new Document( "$ceil", number );
    }

    /**
     * @param dividend
     * @param divisor
     * @return the new document
     */
    public static Document mod( Number dividend, Number divisor )
    {
        return new Document( "$mod", Arrays.asList( dividend, divisor ) );
    }

    /**
     * @param value
     * @param exp
     * @return the new document
     */
    public static Document pow( Number value, Number exp )
    {
        // pow(2, 3) gives {"$pow": [2, 3]}, which evaluates to 8.
        return new Document( "$pow", Arrays.asList( value, exp ) );
    }

    /**
     * @param number
     * @return the new document
     */
    public static Document sqrt( Number number )
    {
        return new Document( "$sqrt", number );
    }

    /**
     * @param args
     * @return the new document
     */
    public static Document avg( Object... args )
    {
        // A single argument is passed unwrapped, so avg("$x") gives {"$avg": "$x"}. Zero or
        // several arguments become a list, for example avg(1, 3) gives {"$avg": [1, 3]}.
        if( args.length == 1 )
            return new Document( "$avg", args[0] );
        return new Document( "$avg", Arrays.asList( args ) );
    }

    /**
     * @param args
     * @return the new document
     */
    public static Document sum( Object... args )
    {
        // sum("$qty") gives {"$sum": "$qty"}; sum(1, 2) gives {"$sum": [1, 2]}; no arguments give
        // an empty list.
        if( args.length == 1 )
            return new Document( "$sum", args[0] );
        return new Document( "$sum", Arrays.asList( args ) );
    }


}
