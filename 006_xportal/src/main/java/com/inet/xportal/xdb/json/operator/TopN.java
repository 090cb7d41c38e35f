/*
 * Keeps the n greatest values of a dotted field path, as ranked by the comparator, in a bounded
 * priority queue that serves as the holder.
 */
package com.inet.xportal.xdb.json.operator;

import com.inet.xportal.xdb.json.Operation;
import com.inet.xportal.xdb.util.FieldValueExtractor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.PriorityQueue;

public class TopN<T> implements Operation {

    private String[]   field;
    private int                   n;
    private Comparator<T>         comparator;

    /**
     * 
     * @param field
     * @param n
     * @param comparator
     */
    public TopN(final String field, final int n, Comparator<T> comparator){
        this.field = field.split( "\\." );
		this.n = n;
		this.comparator = comparator;
        
    }
    
    @SuppressWarnings( "unchecked" )
    @Override
    public Object aggregate( Object holder, Map<String, Object> map ) {
        Object value = FieldValueExtractor.getValue( field, map );
        if( value == null ){
            return holder;
        }
        // The queue is created on first use with capacity n, which PriorityQueue needs to be at
        // least 1; a null comparator means natural ordering.
        PriorityQueue<T> heap = ( holder == null ? new PriorityQueue<T>( n, comparator ) : ( PriorityQueue<T> )holder );
        heap.add( ( T ) value );
        if( heap.size() > n ){
            // Polling drops the least element, so with n = 2 and the values 5, 1, 9 the queue ends
            // up holding 5 and 9.
            heap.poll();
        }
        return heap;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public Object result( Object holder ) {
        // The copy follows the queue's iteration order, which is not sorted.
        return holder == null ? null : new ArrayList<T>( ( Collection<T> )holder );
    }

}
