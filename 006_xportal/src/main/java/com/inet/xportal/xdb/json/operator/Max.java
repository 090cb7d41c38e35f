/*
 * Tracks the largest value of a dotted field path, as ranked by FieldValueExtractor.compare, and
 * returns it through valueOf.
 */
package com.inet.xportal.xdb.json.operator;

import com.inet.xportal.xdb.json.Operation;
import com.inet.xportal.xdb.util.FieldValueExtractor;

import java.util.Map;

public class Max implements Operation {

    private String[] field;
    
    /**
     * @param field
     */
    public Max( final String field ){
        this.field = field.split( "\\." );
    }
    
    @Override
    public Object aggregate( Object holder, Map<String, Object> map ) {
        Object value = FieldValueExtractor.getValue( field, map );
        if( value == null ) {
            return holder;
        }
        if(holder == null) {
            return value;
        }
        int compare = FieldValueExtractor.compare( value, holder );
        // Only a strictly smaller new value keeps the holder, so on a tie the newer value wins; 4
        // then 9 keeps 9.
        return compare < 0 ? holder : value;
    }
    
    @Override
    public Object result( Object holder ) {
        return holder != null ? FieldValueExtractor.valueOf( holder ) : null ; 
    }
}
