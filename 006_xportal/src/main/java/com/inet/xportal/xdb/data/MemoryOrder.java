package com.inet.xportal.xdb.data;

import com.mongodb.BasicDBObject;

/**
 * Map whose ordering follows the keys from orderBy(), so instances can be sorted in memory.
 */
public abstract class MemoryOrder extends BasicDBObject implements Comparable<MemoryOrder> {

    private static final long serialVersionUID = -1213066915329674385L;

    public MemoryOrder() {
        super();
    }

    private boolean desc( String name ) {
        return name.startsWith( "-" );
    }

    /**
     * @return the keys used for ordering, a leading "-" means descending
     */
    protected abstract String[] orderBy();

    @Override
    @SuppressWarnings( "unchecked" )
    public final boolean equals( Object o ) {
        if( this == o ) {
            return true;
        }
        // Map equality must hold first; the loop then also requires compareTo to return 0 for
        // every Comparable value.
        if( !super.equals( o ) ) {
            return false;
        }
        if( !( o instanceof MemoryOrder ) ) {
            return false;
        }
        MemoryOrder other = (MemoryOrder)o;

        // Only this object's keys are visited, and non-null values that are not Comparable are
        // skipped.
        for( String key : keySet() ) {
            Object oValue = getValue( key );
            if( oValue != null && oValue instanceof Comparable ) {
                Object oValueOther = getValue( other, key );
                if( oValueOther == null ) {
                    return false;
                }
                Comparable<Object> lValue = (Comparable<Object>)oValue;

                if( lValue.compareTo( oValueOther ) != 0 ) {
                    // no same number value
                    return false;
                }
            } else if( null == oValue && getValue( other, key ) != null ) {
                return false;
            }
        }
        return true;
    }

    @Override
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    public final int compareTo( MemoryOrder other ) {
        if( orderBy() != null && orderBy().length > 0 ) {
            // A key's "-" prefix is not part of the field name and only flips the sign; keys are
            // checked in order and the first difference decides.
            for( String key : orderBy() ) {
                String field = desc( key ) ? key.substring( 1 ) : key;
                Object oValue = getValue( field );
                if( oValue != null && oValue instanceof Comparable ) {
                    Object oValueOther = getValue( other, field );
                    // Ascending, a missing value on the other side puts this object after it;
                    // descending, before it.
                    if( null == oValueOther ) {
                        // default null is less this object
                        return desc( key ) ? -1 : 1;
                    }
                    Comparable<Object> lValue = (Comparable<Object>)oValue;

                    int compareValue = lValue.compareTo( oValueOther );
                    if( compareValue != 0 ) {
                        // no same number value
                        return desc( key ) ? -1 * compareValue : compareValue;
                    }
                } else if( null == oValue && getValue( other, field ) != null ) {
                    if( desc( key ) ) {
                        return 1;
                    }
                    return -1;
                }
            }
            // When every key ties, the two are of the same order, whatever their other fields.
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * @param name
     * @return the value of the field in this object, or null
     */
    private Object getValue( String name ) {
        return getValue( this, name );
    }

    /**
     * An absent key and a key holding null both yield null.
     */
    private Object getValue( MemoryOrder order, String key ) {
        if( order.containsField( key ) ) {
            return order.get( key );
        }
        return null;
    }
}
