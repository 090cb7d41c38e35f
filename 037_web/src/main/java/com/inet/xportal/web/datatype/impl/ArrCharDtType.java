/*
 * Holds a Character array built from whatever setValue receives; DtTypeBuilder registers it for
 * Character[] and char[] and maps ARRAY_CHAR to it. Each non-null setValue replaces the stored
 * array, and getValue returns it unchanged.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;

/**
 * Class ArrCharDtType implements an array of Character Type.
 */
public class ArrCharDtType implements DtType<Character[]> {

    /**
     * Null until a non-null value is set.
     */
    private Character[] cvalue;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object obj) throws WebOSBOException {
        if (obj != null) {
            // A Character[] is stored by reference, not copied.
            if (obj instanceof Character[]) {
                cvalue = (Character[]) obj;
            } else if (obj instanceof Character) {
                cvalue = new Character[] { (Character) obj };
            } else if (obj.getClass().isArray()) {
                int len = Array.getLength(obj);
                cvalue = new Character[len];
                for (int i = 0; i < len; i++) {
                    Object o = Array.get(obj, i);
                    cvalue[i] = XParamUtils.getChar(o);
                }
            } else {
                // A single non-array value, e.g. a String, gives a one-element array.
                cvalue = new Character[] { XParamUtils.getChar(obj) };
            }
        }
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getValue()
     */
    @Override
    public Character[] getValue() {
        return cvalue;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#type()
     */
    @Override
    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_CHAR;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getSampleValue()
     */
    @Override
    public Character[] getSampleValue() {
        // New array per call.
        return new Character[] { 'i' };
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#classType()
     */
    @Override
    public Class<Character[]> classType() {
        return Character[].class;
    }

}
