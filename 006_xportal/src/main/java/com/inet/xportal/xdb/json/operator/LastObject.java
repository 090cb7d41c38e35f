/*
 * Keeps the last non-null value of a dotted field path across documents.
 */
package com.inet.xportal.xdb.json.operator;

import com.inet.xportal.xdb.json.Operation;
import com.inet.xportal.xdb.util.FieldValueExtractor;

import java.util.Map;

public class LastObject implements Operation {

    private String[] field;
    
    /**
     * @param field
     */
    public LastObject( final String field ){
        this.field = field.split( "\\." );
    }
    
    @Override
    public Object aggregate( Object holder, Map<String, Object> map ) {
        Object value = FieldValueExtractor.getValue( field, map );
        // A document without the field leaves the earlier value in place, so the values 3, 7, null
        // give 7.
        if( value != null ) {
            return value;
        }
        return holder;
    }

    @Override
    public Object result( Object holder ) {
        return holder;
    }
}
