/*
 * Keeps the first non-null value of a dotted field path across documents.
 */
package com.inet.xportal.xdb.json.operator;

import com.inet.xportal.xdb.json.Operation;
import com.inet.xportal.xdb.util.FieldValueExtractor;

import java.util.Map;

public class FirstObject implements Operation {

    private String[] field;

    /**
     * A.k.a Top
     * @param field
     */
    public FirstObject( final String field ){
        // A path such as "a.b" becomes ["a", "b"] for FieldValueExtractor.
        this.field = field.split( "\\." );
    }
    
    @Override
    public Object aggregate( Object holder, Map<String, Object> map ) {
        // While the holder is null each document is tried, so a missing first value does not stop
        // the search.
        if( holder == null ) {
            holder = FieldValueExtractor.getValue( field, map );
        }
        return holder;
    }

    @Override
    public Object result( Object holder ) {
        return holder;
    }
}
