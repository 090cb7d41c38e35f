/*
 * Counts documents by adding a fixed step to the holder on each call, ignoring the document
 * contents.
 */
package com.inet.xportal.xdb.json.operator;

import com.inet.xportal.xdb.json.Operation;

import java.util.Map;

public class Count implements Operation {

    private Integer counterValue;

    /**
     * @param counterValue
     */
    public Count(Integer counterValue) {
        this.counterValue = counterValue;
    }

    /**
     * Constructor.
     */
    public Count(){
        this( 1 );
    }

    @Override
    public Object aggregate( Object holder, Map<String, Object> document ) {
        // A null holder starts at 0, so with the default step of 1, three calls give 3.
        int acc = (holder != null ? (Integer)holder : 0);
        return acc + counterValue;
    }
    
    @Override
    public Object result( Object holder ) {
        return holder;
    }
}
