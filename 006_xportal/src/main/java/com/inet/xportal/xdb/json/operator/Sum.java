/*
 * Adds up a dotted field path across documents with FieldValueExtractor.sumOf, skipping documents
 * where the value is null.
 */
package com.inet.xportal.xdb.json.operator;

import com.inet.xportal.xdb.json.Operation;
import com.inet.xportal.xdb.util.FieldValueExtractor;

import java.util.Map;

public class Sum implements Operation {

    private String[] field;
    
    /**
     * @param field
     */
    public Sum( final String field ){
        this.field = field.split( "\\." );
    }
    
    @Override
    public Object aggregate( Object holder, Map<String, Object> map ) {
        Object value = FieldValueExtractor.getValue( field, map );
        if( value == null ) {
            return holder;
        }
        if(holder == null) {
            // The first value found starts the total as it is, with no zero seed, so the values 2,
            // null, 5 give 7.
            return value;
        }
        return FieldValueExtractor.sumOf( value, holder );
    }
    
    @Override
    public Object result( Object holder ) {
        // If no value is ever found, the result is null, not zero.
        return holder != null ? FieldValueExtractor.valueOf( holder ) : null ;
    }
}
