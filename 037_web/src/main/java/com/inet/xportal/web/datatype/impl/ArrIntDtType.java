/*
 * Holds an Integer array built from loosely typed input, reported as DtTypeBuilder.ARRAY_INT.
 * setValue picks a conversion path from the value's runtime type, and getValue returns whatever
 * array was last stored.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;

public class ArrIntDtType implements DtType<Integer[]> {

    private Integer[] ivalue = null;

    public ArrIntDtType() {
    }

    /**
     * Null input leaves the previous array in place. An Integer[] is kept by reference, so later
     * edits the caller makes to that array show through getValue.
     */
    public void setValue(Object value) throws WebOSBOException {
        if (value != null) {
            if (value instanceof Integer[]) {
                ivalue = (Integer[]) value;
            } else if (value instanceof Integer) {
                ivalue = new Integer[]{(Integer) value};
            } else if (value.getClass().isArray()) {
                int length = Array.getLength(value);
                ivalue = new Integer[length];
                for (int i = 0; i < length; i++) {
                    ivalue[i] = XParamUtils.getInteger(Array.get(value, i));
                }
            } else {
                // A scalar that is not an Integer, such as a String, is converted once and wrapped
                // as a one-element array.
                ivalue = new Integer[]{XParamUtils.getInteger(value)};
            }
        }
    }

    public Integer[] getValue() {
        return ivalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_INT;
    }

    public Integer[] getSampleValue() {
        return new Integer[]{21};
    }

    public Class<Integer[]> classType() {
        return Integer[].class;
    }

}
