/*
 * Pairs a running value with the number of inputs that made it; the one-argument constructor
 * counts a single input.
 */
package com.inet.xportal.xdb.json;

public class Accumulator {
    
    public int number;
    public Object value;
    
    /**
     * 
     * @param value
     */
    public Accumulator( final Object value ){
        this( value, 1 );
    }

    /**
     * 
     * @param value
     * @param number
     */
    public Accumulator( final Object value, final int number ){
        this.value = value;
        this.number = number;
    }
}
