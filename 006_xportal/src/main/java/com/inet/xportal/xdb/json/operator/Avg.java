package com.inet.xportal.xdb.json.operator;

import com.inet.xportal.xdb.json.Accumulator;
import com.inet.xportal.xdb.json.Operation;
import com.inet.xportal.xdb.util.FieldValueExtractor;

import java.util.Map;

public class Avg implements Operation {

    private String[] field;

    /**
     * 
     * @param field
     */
    public Avg( final String field ){
        this.field = field.split( "\\." );
    }

    @Override
    public Object aggregate( Object holder, Map<String, Object> document ){
        Object value = FieldValueExtractor.getValue( field, document );

        //HINT: If they are filed (key) without value->not touch the holder.
        //If we try to set zero to the holder the average will be wrong.
        if( value == null ) {
            return holder;
        }
        
        //HINT: Initialize
        if( holder == null ) {
            // The first value starts the count at 1.
            return new Accumulator( value );
        }
        Accumulator acc = (Accumulator)holder;
        value = FieldValueExtractor.sumOf( value, acc.value );
        // A new Accumulator each step; the previous holder is left unchanged.
        return new Accumulator( value, acc.number + 1 );
    }
    
    @Override
    public Object result( Object holder ) {
        if( holder == null ) {
            return null;
        }
        Accumulator acc = (Accumulator)holder;
        // For values 2, 4 and 9 the holder ends at 15 with number 3, and averageOf receives those
        // two.
        return FieldValueExtractor.averageOf( acc.value, acc.number );
    }
}
