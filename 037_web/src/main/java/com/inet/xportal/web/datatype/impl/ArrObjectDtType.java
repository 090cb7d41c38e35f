/*
 * Holds an Object array, reported as DtTypeBuilder.ARRAY_OBJECT. Array input is copied into a new
 * array, and any other value is wrapped. Its sample is an empty array.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;

import java.lang.reflect.Array;

public class ArrObjectDtType implements DtType<Object[]> {

    private Object[] objectVal = null;

    public ArrObjectDtType() {
    }

    /**
     * Null input leaves the previous array in place. Every array, an Object[] included, is copied
     * into a fresh Object[], so the caller's array is never shared. Primitive elements come out
     * boxed: int[]{1,2} becomes two Integer objects.
     */
    public void setValue(Object o) throws WebOSBOException {
        if (o != null) {
            if (o.getClass().isArray()) {
                int length = Array.getLength(o);
                objectVal = new Object[length];
                for (int i = 0; i < length; i++) {
                    objectVal[i] = Array.get(o, i);
                }
            } else {
                objectVal = new Object[]{o};
            }
        }
    }

    public Object[] getValue() {
        return objectVal;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_OBJECT;
    }

    public Object[] getSampleValue() {
        return new Object[]{};
    }

    public Class<Object[]> classType() {
        return Object[].class;
    }

}
